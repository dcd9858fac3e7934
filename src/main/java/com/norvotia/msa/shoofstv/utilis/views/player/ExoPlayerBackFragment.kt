/*
 * Plays one movie, series episode or live channel, taken from IntentStore, in a full-screen player
 * fragment with casting, minimizing and next/previous turned off. onViewCreated installs a custom
 * controller and copies the shared model and playable. initPlayer then chooses a branch from
 * isSeries or the channel and hands a URL to player.playLinkNSub. PlayerResolutions builds the
 * quality list from the item's files and tracks the chosen entry, and a SetVideoRes event on RxBus
 * switches quality and restarts playback. A timer saves the position while playing, and onDestroy
 * clears IntentStore.
 */
package com.norvotia.msa.shoofstv.utilis.views.player

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View

import com.norvotia.msa.exoplayerawesome.listeners.NowPlaying
import com.norvotia.msa.exoplayerawesome.listeners.PlayerType
import com.norvotia.msa.exoplayerawesome.viewcontroller.VideoControllerView
import com.norvotia.msa.floating_player.FloatingPLayerFragment
import com.norvotia.msa.sc.core.etx.put
import com.norvotia.msa.sc.core.etx.showToast
import com.norvotia.msa.sc.core.pojos.PlayItemRes
import com.norvotia.msa.sc.core.pojos.VideoRes
import com.norvotia.msa.sc.core.pojos.dbobjects.ObjectBox
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Channel
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.sc.core.utils.SetVideoRes
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.filters.GuidedStepActivity
import com.norvotia.msa.shoofstv.utilis.CinematicOnce
import com.norvotia.msa.shoofstv.utilis.FilterType
import com.norvotia.msa.shoofstv.utilis.Opener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

@Suppress("EXPERIMENTAL_API_USAGE")
class ExoPlayerBackFragment : FloatingPLayerFragment() {

    private var model: Movie? = null
    private var episode: Episode? = null
    private var channel: Channel? = null

    private var resolutions: PlayerResolutions? = null
    /**
     * The settings button depends on resolutions, which stays null until initPlayer builds it for
     * a movie or episode. Until then, and for channels, the condition is false.
     */
    val controller: VideoControllerView by lazy {
        object : VideoControllerView(requireContext()) {
            override fun controlVis() {
                super.controlVis()
                Timber.e("controlvis")

            }

            override fun externalSettingsCondition(): Boolean {
                return resolutions?.hasAlotResolutions() ?: false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.videoOverlayView.playerContainer?.setCinematicPlayerViews(CinematicOnce())
        binding.videoOverlayView.playerContainer?.setCustomController(controller)
        super.onViewCreated(view, savedInstanceState)
        // The model is kept only if it is a Movie. Otherwise it stays null, which sends initPlayer
        // to the channel or error branch.
        IntentStore.model.let {
            if (it is Movie) model = it
        }
        // The same playable is cast both ways, so at most one of episode and channel is non-null.
        episode = IntentStore.playable as? Episode
        channel = IntentStore.playable as? Channel
        initPlayer()
    }

    /**
     * Opens the retry screen. A retryVideoPlayer event on RxBus later calls initPlayer again.
     */
    private fun showRetry(msg: String) {
        GuidedStepActivity.openActivity(requireContext(), FilterType.Retry,null, null)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared store so a later player start does not pick up this item.
        IntentStore.playable = null
        IntentStore.model = null
    }

    override fun onMessageRecived(msg: String, state: Int) {
        showRetry(msg)

    }

    /**
     * Channels and a null NowPlaying get 0, so they start from the beginning.
     */
    override fun getLastPosition(modelId: NowPlaying?): Long {
        Log.e("getLastPosition", modelId.toString())
        when (modelId?.type) {
            PlayerType.MOVIE -> {
                return ObjectBox.getLastPlayingPos(model)
            }
            PlayerType.EPISODE -> {
                return ObjectBox.getLastPlayingPos(episode)
            }
            else -> {
            }

        }
        return 0L
    }

    /**
     * Episodes are saved under the parent model, with series id and title falling back to 0 and ""
     * when episode is null. Channel progress is never saved.
     */
    override fun savePlayPosition(nowWasPlaying: NowPlaying?, position: Long, duration: Long) {
        Log.e("savePlayPosition", nowWasPlaying.toString())
        when {
            nowWasPlaying?.type == PlayerType.MOVIE -> {
                ObjectBox.saveMovieData(model, position, from = "svmoviepos")?.run {
                    Timber.e("video saved ${this.lastPosition}")
                }
            }
            nowWasPlaying?.type == PlayerType.EPISODE -> {
                ObjectBox.saveEpisodeData(
                    movie = model,
                    seriesId = episode?.seriesId ?: 0,
                    name = episode?.seriesTitle ?: "",
                    position = position,
                    duration
                )
            }
        }
    }

    override val isInFullScreen: Boolean
        get() = true

    override fun showSettings(forCasting: Boolean) {
        GuidedStepActivity.showResDialog(requireContext(), resolutions?.list)
    }

    override fun setMoviePoster(result: (Drawable) -> Unit) {

    }

    /**
     * Branches are tried in order. For example, a null model with a channel set gives a null
     * isSeries, so both series checks fail and the channel plays. Resolutions are built only once
     * and reused, so a retry keeps the quality last chosen, because the URL always comes from
     * getCurrentRes reading nowRes.
     */
    override fun initPlayer(res: String?) {
        when {
            model?.isSeries == 0 -> {
                if (resolutions == null)
                    resolutions = getResolutions()
                player?.playLinkNSub(
                    resolutions?.getCurrentRes()?.url,
                    null,
                    model?.movie_id,
                    PlayerType.MOVIE,
                    model?.srtLink,
                    "null",
                    "null",
                    model?.movie_title.toString(),
                    0L
                )
            }

            // An isSeries of 1 without an episode goes to error.
            model?.isSeries == 1 -> {
                episode?.let { episode ->
                    if (resolutions == null) resolutions = getResolutions()
                    player?.playLinkNSub(
                        resolutions?.getCurrentRes()?.url,
                        episode.seriesId,
                        model?.movie_id,
                        PlayerType.EPISODE,
                        episode.srtLink,
                        "null",
                        "null",
                        model?.movie_title?.let { it + " : ${episode.seriesTitle}" }
                            .orEmpty(),
                        0L
                    )
                } ?: error()
            }
            // A live channel plays its link directly, with no subtitle and no resolution list.
            channel is Channel -> {
                channel?.let { channel ->
                    player?.playLinkNSub(
                        channel.channelLiveLink,
                        null,
                        null,
                        PlayerType.CHANNEL,
                        null,
                        "null",
                        "",
                        channel.name,
                        0L
                    )
                }
            }
            else -> {
                // Reached when there is no movie-type model and no channel, or when isSeries is
                // neither 0 nor 1.
                error()

            }
        }
    }

    /**
     * Shows a toast and then presses back to leave the player.
     */
    private fun error() {
        context?.showToast(R.string.error)
        activity?.onBackPressed()
    }

    override fun canUseCast(): Boolean = false

    override fun canMinimize(): Boolean = false

    override fun hasNextItem(): Boolean = false

    override fun hasPrevItem(): Boolean = false

    override fun playNext() {

    }

    override fun playPrev() {

    }

    override fun addtionalControllerButtonsInit(view: View) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first tick comes after 1 second, then one every 30 seconds, handled on the main
        // thread. The position is saved only while playing, and the exception is caught so one
        // failed save does not end the timer.
        subscription = Observable.interval(1, 30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                try {
                    Timber.e("save last pos subsub")
                    if (player?.isPlaying == true)
                        player?.savePlayData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        // Handles bus events: retry restarts playback, exit finishes the activity, and SetVideoRes
        // switches quality.
        rxsend = RxBus.toObservable()
            .subscribe {
                when (it) {
                    RxActions.retryVideoPlayer -> {
                        initPlayer()
                    }
                    RxActions.exitVideoPlayer -> {
                        activity?.finish()
                    }
                    is SetVideoRes -> {
                        // The choice is matched by name. It is ignored when resolutions was never
                        // built, as for channels.
                        resolutions?.setCurrentRes(it.videoRes)
                    }

                }
            }

    }

    private var rxsend: Disposable? = null
    private var subscription: Disposable? = null

    /**
     * Both subscriptions are made in onActivityCreated and are disposed here, before the view goes
     * away.
     */
    override fun onDestroyView() {
        subscription?.dispose()
        rxsend?.dispose()
        super.onDestroyView()
    }

    /**
     * Movie files are used when isSeries is 0. Otherwise episode files are used, and only when a
     * model exists, so the list may be empty. Index 0 is the fallback default.
     */
    fun getResolutions(): PlayerResolutions {
        val arr = arrayListOf<VideoRes>()
        if (model?.isSeries == 0) {
            model?.let { model ->
                model.files?.forEach {
                    arr.put(it.type, it.url)
                }
            }
        } else {
            if (model != null) {
                episode?.let { episode ->
                    episode.files?.forEach {
                        arr.put(it.type, it.url)
                    }
                }
            }
        }
        return PlayerResolutions(arr, 0)
    }

    /**
     * Inner so that setCurrentRes can call the fragment's initPlayer.
     */
    inner class PlayerResolutions(
        val defaultRes: PlayItemRes = PlayItemRes.LowestResolution
    ) {
        private var nowRes: VideoRes? = null
        var list: List<VideoRes> = arrayListOf()


        /**
         * Example: names "720p", "360p" and "1080p" give 720, 360 and 1080, so the minimum is 360
         * and the first name containing "360" is chosen. Names without digits give null and are
         * dropped. If nothing is found, the entry at index default is used instead.
         */
        constructor(arr: List<VideoRes>, default: Int) : this() {
            this.list = arr
            if (defaultRes == PlayItemRes.LowestResolution && default == 0) {
                // pick the entry whose name holds the smallest number
                val v = arr.map {
                    it.name.filter {
                        it.isDigit()
                    }.toIntOrNull()
                }.filterNotNull().minOrNull()
                v?.let {
                    nowRes = arr.find {
                        it.name.contains(v.toString())
                    }
                }
            }
            if (nowRes == null) {
                nowRes = arr.getOrNull(default)
            }
            Timber.e("PlayerRes ${arr.size} $default")
        }

        fun setCurrentRes(name: CharSequence) {
            // An unknown name sets nowRes to null. getCurrentRes then falls back to the first
            // entry when initPlayer reloads.
            nowRes = list.firstOrNull { it.name == name }
            initPlayer(nowRes?.url)
            Timber.e("urlres $nowRes $name")
        }

        fun getCurrentRes(): VideoRes {
            // Matched by equality with nowRes, falling back to the first entry. An empty list
            // yields a placeholder with an empty URL. The result becomes nowRes and is published
            // to Opener.selectedRes.
            val res = list.find { it == nowRes } ?: list.getOrNull(0) ?: VideoRes("Uknown", "")
            nowRes = res
            Opener.selectedRes = res.name
            Timber.e("urlres $nowRes ${Opener.selectedRes}")
            return res
        }

        /**
         * A lookup by name that leaves nowRes and Opener unchanged.
         */
        fun getCurrentRes(name: String): VideoRes {
            return list.find { it.name == name } ?: list.getOrNull(0) ?: VideoRes("Uknown", "")
        }


        /**
         * True only with two or more entries, which is what shows the settings button.
         */
        fun hasAlotResolutions(): Boolean {
            return list.size > 1
        }

        fun names(): List<CharSequence> {
            return list.map { it.name }
        }

        /**
         * Gives -1 when nowRes is null or not in the list.
         */
        fun selectionIndex() = list.indexOf(nowRes)

    }


}
