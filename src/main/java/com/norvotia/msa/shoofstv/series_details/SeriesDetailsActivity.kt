/*
 * Shows the details screen for the movie or series passed through IntentStore.model, filling the
 * poster, blurred background, title, rating, description and action buttons, then replacing the
 * model with the fuller data that a MovieVMOpen view model loads. onCreate runs setImages, setRxs
 * and then movieLoader; movieLoader creates the view model once, attaches the loadMore observer
 * and then starts the load. When a loaded item is a series, initSeasons attaches a SeasonsAdapter,
 * and parseWithDb builds its rows on an IO coroutine from the seasons and the stored ObjectBox
 * episode progress, then picks the episode to play and scrolls to it. RxBus play, scroll and
 * update actions also drive selection and playback, so model, nowPlaying and seasonsAdapter are
 * shared by all of these paths.
 */
package com.norvotia.msa.shoofstv.series_details

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvotia.msa.sc.core.etx.EpisodeWrapper
import com.norvotia.msa.sc.core.etx.checkNullity
import com.norvotia.msa.sc.core.etx.checkNullityWithSlash
import com.norvotia.msa.sc.core.etx.controlVisibility
import com.norvotia.msa.sc.core.etx.getColor_
import com.norvotia.msa.sc.core.etx.getDrawableX
import com.norvotia.msa.sc.core.etx.hide
import com.norvotia.msa.sc.core.etx.headDesc
import com.norvotia.msa.sc.core.etx.headName
import com.norvotia.msa.sc.core.etx.launchSafe
import com.norvotia.msa.sc.core.etx.makeAnotherColor
import com.norvotia.msa.sc.core.etx.makeAnotherSize
import com.norvotia.msa.sc.core.etx.plus
import com.norvotia.msa.sc.core.etx.scrollToPositionIfOutOfScreen
import com.norvotia.msa.sc.core.etx.setSafeOnClickListener
import com.norvotia.msa.sc.core.etx.show
import com.norvotia.msa.sc.core.etx.showToast
import com.norvotia.msa.sc.core.etx.spannable
import com.norvotia.msa.sc.core.networking.createFactory
import com.norvotia.msa.sc.core.networking.MovieVMOpen
import com.norvotia.msa.sc.core.pojos.dbobjects.EpisodeDB
import com.norvotia.msa.sc.core.pojos.dbobjects.EpisodeDB_
import com.norvotia.msa.sc.core.pojos.dbobjects.ObjectBox
import com.norvotia.msa.sc.core.pojos.dbobjects.edbToEpisode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.PlayTimeData
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Season
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.utils.FavoriteManager
import com.norvotia.msa.sc.core.utils.GlideApp
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.sc.core.utils.RxActionModel
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.BaseActivity
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.RemoteConfigUtils
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.adapters.SeasonsAdapter
import com.norvotia.msa.shoofstv.utilis.darkenBitMap
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import io.alterac.blurkit.BlurKit
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_movie_deteils.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

class SeriesDetailsActivity : BaseActivity() {
    /**
     * The item on screen; the load result, the favourite callback and parseWithDb's season rebuild
     * each replace it by assignment or copy, never by mutating it in place.
     */
    var model: Movie? = null
    /**
     * Stays null until movieLoader first runs; once set, later movieLoader calls skip the
     * view-model setup and the view binding inside its guard.
     */
    private var modelView: MovieVMOpen? = null


    override fun onDestroy() {
        super.onDestroy()
        // Ends the RxBus subscription from setRxs, so its consumer stops calling play and the
        // adapter after the activity is gone.
        busDisposable?.dispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast gives null when the stored object is not a Movie.
        model = IntentStore.model as? Movie
        if (model == null)
            onBackPressed()
        setContentView(R.layout.activity_movie_deteils)
        // These run after setContentView because each one reads the synthetic view properties of
        // the inflated layout.
        setImages()
        setRxs()
        movieLoader()

    }

    /**
     * The episode that the play button starts for a series; play, parseWithDb's playEpisode or
     * last-watched match, and the first-episode fallback set it.
     */
    var nowPlaying: Episode? = null
    fun movieLoader() {
        if (modelView == null) {
            modelView = ViewModelProvider(this, MovieVMOpen(model?.movie_token ?: "", this).createFactory()).get(MovieVMOpen::class.java)
            // The observer is attached before load is requested, so the Loading, Success and
            // Failure states that load produces reach the screen.
            loadMore()
            modelView?.load(model)

            // The trailer button stays only when movie_trailer is non-null and the remote flag is
            // true; otherwise the Elvis branch hides it.
            model?.movie_trailer?.takeIf { RemoteConfigUtils.getYoutubePublicallyEnabled() }?.let {
                // Only isSeries 0 gets the movie trailer label; any other value keeps the layout's
                // text.
                if (model!!.isSeries == 0)
                    s_trailer?.text = getString(R.string.watch_m_trailer)
                s_trailer?.setOnClickListener { _ -> model?.movie_trailer?.let { Opener.playTrailer(this, it) } }
            } ?: s_trailer?.hide()

            var titleText = model?.movie_title
            // Genres go on a second line, recoloured and scaled to 0.6 of the title size, only
            // when checkNullity returns non-null; otherwise the title stands alone.
            val genres = model?.movie_genres?.checkNullity()
            if (genres != null)
                titleText = titleText + "\n" + spannable {
                    genres.makeAnotherColor(getColor_(R.color.whitedimmedtext))
                        .makeAnotherSize(0.6f)
                }
            s_title?.text = titleText
            model?.movie_rate?.let {
                s_rate?.text = it
            } ?: s_rate?.hide()
            // The watch count with an eye icon is gated by the same remote flag as the trailer and
            // the duration.
            model?.watchedClean?.takeIf { RemoteConfigUtils.getYoutubePublicallyEnabled() }?.let {
                s_watch?.text = it
                s_watch?.setCompoundDrawables(getDrawableX(R.drawable.eye_24dp), null, null, null)
            } ?: s_watch?.hide()
            model?.strYear?.let {
                s_year?.text = it
            } ?: s_year?.hide()
            model?.durationClean?.takeIf { RemoteConfigUtils.getYoutubePublicallyEnabled() }?.let {
                s_duration?.text = headName("المدة") + "\n" + headDesc(it)!!
            } ?: s_duration?.hide()
            // Each pair whose value survives checkNullityWithSlash becomes a heading line, a value
            // line and a blank line; for example, with only Actors set, the text is
            // "Actors\n<names>\n\n".
            val details = listOf(
                "Description" to model?.movie_des,
                "Directors" to model?.movie_directors?.joinToString(),
                "Actors" to model?.movie_stars?.joinToString(),
                "Writers" to model?.movie_writers?.joinToString()
            )

            // Movies put the description into s_desc and series put it into s_desc_s, so each
            // layout area holds its own text.
            if (model?.isSeries != 1) {
                s_desc?.let { tv ->
                    val s = SpannableStringBuilder()
                    // found stays false when every entry is dropped, and the view is then set to
                    // GONE instead of showing an empty block.
                    var found = false
                    details.forEach {
                        it.second?.checkNullityWithSlash()?.let { ns ->
                            s.append(tv.context.headName(it.first)).append("\n")
                                .append(tv.context.headDesc(ns)).append("\n\n")
                            found = true
                        }
                    }

                    if (found) {
                        tv.text = s
                        tv.visibility = View.VISIBLE
                    } else
                        tv.visibility = View.GONE
                }
            } else {
                s_desc_s?.let { tv ->
                    val s = SpannableStringBuilder()
                    // Same build as the movie branch, but aimed at the series description view.
                    var found = false
                    details.forEach {
                         it.second?.checkNullityWithSlash()?.let { ns ->
                            s.append(tv.context.headName(it.first)).append("\n")
                                .append(tv.context.headDesc(ns)).append("\n\n")
                            found = true
                        }
                    }

                    if (found) {
                        tv.text = s
                        tv.visibility = View.VISIBLE
                    } else
                        tv.visibility = View.GONE
                }
            }


        }
        // This block sits outside the once-only guard, so every movieLoader call sets the
        // favourite listener again.
        if (RemoteConfigUtils.getYoutubePublicallyEnabled()) {
            s_favs?.setSafeOnClickListener {
                // The current state passed in is isFav == 1; the callback gets the new isFav
                // value, which is stored by copying the model before the button is redrawn.
                FavoriteManager().check(this, model?.isFav == 1, model) {
                    model = model?.copy(isFav = it)
                    setFavButton()
                }
            }
        } else {

            s_favs?.hide()
        }

        // Without a subscription the play button is hidden entirely.
        if (Opener.isSubscriped()) {
            s_play?.setSafeOnClickListener {

                // A model that is explicitly not loaded yet ignores taps; a null isLoaded still
                // lets playback start.
                if (model?.isLoaded == false)
                    return@setSafeOnClickListener

                // Any isSeries other than 0 plays the selected nowPlaying episode; 0 plays the
                // movie with no episode.
                if (model?.isSeries != 0)
                    Opener.playMovie(
                        this,
                        model,
                        nowPlaying, "ll"
                    )
                else
                    Opener.playMovie(this, model, null, "ll")
            }
        } else
            s_play?.hide()
    }

    private var busDisposable: Disposable? = null

    private fun setImages() {
        // The same image URL is requested twice: once as a drawable for the poster, and once as a
        // bitmap for the blurred background.
        GlideApp.with(this).load(model?.fullImg())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(s_poster)

        GlideApp.with(this)
            .asBitmap()
            .load(model?.fullImg())
            .transition(BitmapTransitionOptions.withCrossFade())
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap is blurred with radius 10 and then darkened before it becomes the
                    // backdrop.
                    val dark = darkenBitMap(BlurKit.getInstance().blur(resource, 10))
                    s_bg_poster?.setImageBitmap(dark!!)

                }
            })
    }

    override fun onResume() {
        super.onResume()
        // For series, onResume rebuilds the rows after 1000 ms, so stored episode progress that
        // changed while the screen was paused shows in the list.
        setFavButton()
        if (model?.isSeries == 1)
            parseWithDb(1000)
    }

    internal fun setFavButton() {
        // isFav 1 shows the remove text in a pressed state, any other non-null value shows the add
        // text, and a null isFav leaves the button as it is.
        model?.isFav?.let {
            if (model!!.isFav == 1) {
                s_favs?.text = getString(R.string.removeFrmFav)
                s_favs?.isPressed = true
            } else if (model!!.isFav == 0) {
                s_favs?.text = getString(R.string.addToFav)
                s_favs?.isPressed = false
            } else {
                s_favs?.text = getString(R.string.addToFav)
                s_favs?.isPressed = false
            }
        }
    }

    private fun loadMore() {
        modelView?.onlineData?.observe(this, Observer {
            // The progress bar is visible only while the resource is Loading.
            progressBar?.visibility = (it is Resource.Loading).controlVisibility()
            when (it) {
                is Resource.Success -> {
                    Timber.e("mvloader ${it.data}")
                    // Success replaces the whole model with the loaded data; the genre view is
                    // shown only when genresClean is non-null.
                    model = it.data
                    model?.genresClean?.let {
                        s_genre?.text = it
                        s_genre?.show()
                    }

                    setFavButton()
                    // Seasons are set up only after the load confirms the item is a series.
                    if (model!!.isSeries == 1) {
                        initSeasons()
                    }
                }
                is Resource.Failure -> {
                    // A failure shows the error message and leaves the screen.
                    showToast(it.throwable.localizedMessage)
                    onBackPressed()
                }
            }
        })
    }

    private fun play(episode: Episode) {
        // Recording the episode means a later tap on the play button resumes this same episode.
        nowPlaying = episode
        Opener.playMovie(this, model, nowPlaying, "playepisode")
    }

    private fun setRxs() {
        // every bus event is accepted here and filtered by action below
        busDisposable = RxBus.toObservableBG { true }
            .subscribe(Consumer {
                Timber.e("rsbus play $it")
                // Events that are not RxActionModel are dropped.
                if (it !is RxActionModel) return@Consumer
                // The payload casts throw when an action carries the wrong type; the catch prints
                // the trace, so the subscription keeps running for later events.
                try {
                    when (it.action) {
                        RxActions.PlayEpisode -> {
                            (it.model as Episode).let {
                                play(it)
                                scrollSelectEpisode(it)
                            }

                        }
                        RxActions.ScrollToEpisode -> {
                            (it.model as Episode).let {
                                scrollSelectEpisode(it)
                            }

                        }
                        RxActions.UpdateEpisodeView -> {
                            (it.model as EpisodeDB).edbToEpisode()
                                    .let {
                                        // Stored EpisodeDB rows are converted to Episode so the
                                        // adapter can refresh the matching row.
                                        seasonsAdapter?.updateEpisode(it)
                                    }

                        }
                    }
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            } )
    }

    internal fun scrollSelectEpisode(ep: Episode) {
        // Selection and lookup both go by seriesId; pos is -1 when the adapter is null or the id
        // is absent, and then no scroll happens.
        seasonsAdapter?.setSelectedEID(ep.seriesId)
        val pos = seasonsAdapter?.getPosById(ep.seriesId) ?: -1
        if (pos > -1) {
            // Posting defers the scroll until after pending layout, so it acts on the rows that
            // were just set.
            msinnerRv?.post {
                msinnerRv?.scrollToPositionIfOutOfScreen(pos)
            }
        }

    }


    var seasonsAdapter: SeasonsAdapter? = null

    /**
     * When the remote flag is false, the guideline moves to 0.9 and no list is built; every path
     * returns null.
     */
    fun initSeasons(): Episode? {
        if (RemoteConfigUtils.getYoutubePublicallyEnabled().not()) {
            guideline2?.setGuidelinePercent(0.9f)
            return null
        }
        if (model?.isSeries == 1) {
            try {
                msinnerRv?.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                seasonsAdapter = SeasonsAdapter(model)
                msinnerRv.itemAnimator = null
                msinnerRv?.adapter = seasonsAdapter!!.getAdapter()
                // The first build runs with no delay, unlike the one in onResume.
                parseWithDb()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return null
    }


    fun parseWithDb(delay: Long = 0) {
        // Work runs on ioScope after the given delay in milliseconds; rows mixes String season
        // headers and EpisodeWrapper items in display order.
        ioScope.launchSafe {
            delay(delay)
            Timber.e("series adapter initiated x1 ")

            val rows = ArrayList<Any>()
            // The last-watched id is the episodeId of this movie's stored row with the newest
            // lastUpdate, or 0 when none is stored.
            val lastWatched =
                ObjectBox.episodeBox.query()
                    .equal(EpisodeDB_.movie_id, model?.movie_id ?: 0L)
                    .orderDesc(EpisodeDB_.lastUpdate)
                    .build().findFirst()
                    ?.episodeId ?: 0L

            var lastWatchedEpisode: Episode? = null
            // nowPlaying is not cleared first, so a selection from an earlier run or a PlayEpisode
            // event survives unless playEpisode matches again.
            if (model?.seasons != null && model?.seasons?.size != 0) {
                // API seasons are listed in series_season order, each as a header row followed by
                // its episodes.
                model?.seasons?.sortedBy { k -> k.series_season }?.forEach { season ->
                    "الموسم ${season.series_season} ".apply {
                        Timber.e(this)
                        rows.add(this)
                    }

                    season.episodes?.forEachIndexed { index, episode ->
                        season.episodes?.get(index)?.series_season = season.series_season
                        val stored = ObjectBox.episodeBox.query().equal(EpisodeDB_.episodeId, episode.seriesId).build().findFirst()
                        if (stored != null)
                            // Stored totalTime and lastPosition become the episode's PlayTimeData,
                            // which the adapter can show as progress.
                            episode.playTimeData = PlayTimeData(stored.totalTime, stored.lastPosition)
                        rows.add(EpisodeWrapper(episode, null))
                        // A non-zero playEpisode that matches selects the episode outright;
                        // otherwise, an episode matching the last-watched id is kept for the
                        // fallback below.
                        if (model?.playEpisode != 0L && model?.playEpisode == episode.seriesId)
                            nowPlaying = episode
                        else if (lastWatched == episode.seriesId)
                            lastWatchedEpisode = episode
                    }
                }
            } else {
                // no seasons from the api: rebuild the list from the stored episodes
                val episodeDbs = ObjectBox.episodeBox.query()
                    .equal(EpisodeDB_.movie_id, model?.movie_id ?: 0L)
                    .order(EpisodeDB_.seasonsSeqId)
                    .build()
                    .find()

                // Episodes with a null seasonsSeqId join season 1; groupBy keeps keys in order of
                // first appearance, which follows the query's seasonsSeqId ordering.
                val bySeason = episodeDbs.groupBy { it.seasonsSeqId ?: 1 }
                val seasons = ArrayList<Season>()
                bySeason.forEach {
                    "${it.key} الموسم ".apply {
                        rows.add(this)
                    }

                    val episodes = it.value.map { it.edbToEpisode() }
                    rows.addAll(episodes.map { EpisodeWrapper(it, null) })
                    // The rebuilt seasons also go into the model, so the first-episode fallback
                    // below and later player calls can read them.
                    seasons.add(Season(it.key, episodes))
                }
                // Written on the main thread, where the load result and the favourite toggle write it too.
                withContext(Dispatchers.Main) { model = model?.copy(seasons = seasons.toList()) }


            }
            Timber.e("series adapter initiated x2 ")
            // The fallback order is a playEpisode match or an earlier choice, then the
            // last-watched episode, then the first episode of the first season.
            if (nowPlaying == null)
                nowPlaying = lastWatchedEpisode

            if (nowPlaying == null)
                nowPlaying = model?.seasons?.getOrNull(0)?.episodes?.getOrNull(0)
            // Runs whether or not the fallback above applied.
            uiScope.launchSafe {
                Timber.e("series adapter initiated x4 ")

                // The adapter receives the rows on the UI scope, and only then is the chosen
                // episode selected and scrolled into view.
                seasonsAdapter?.setSeasonsOrEpisodes(rows)
                nowPlaying?.let {
                    scrollSelectEpisode(it)
                }

            }
        }
    }
}
