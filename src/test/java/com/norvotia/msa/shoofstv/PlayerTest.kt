/*
 * Robolectric tests of the video player and live TV screens, run against the stub backend. Each
 * test first sets the network answer to inside. It then opens PlayerActivity through
 * Opener.playMovie or through a TV card click. It checks the chosen source, subtitle and title on
 * the ExoPlayer's current media item. Resolution changes, retry and exit are sent over RxBus. A
 * GuidedStepActivity launch, together with Opener.filterType, shows which step the player opened.
 * Every activity built is kept in opened, and reset closes them all and sets the network answer
 * back to outside.
 */
package com.norvotia.msa.shoofstv

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ListRow
import com.google.android.exoplayer2.Player
import com.norvotia.msa.sc.core.CommonVars
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.dbobjects.ObjectBox
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Channel
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.makeItClean
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.sc.core.utils.SetVideoRes
import com.norvotia.msa.shoofstv.filters.GuidedStepActivity
import com.norvotia.msa.shoofstv.utilis.FilterType
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.views.player.ExoPlayerBackFragment
import com.norvotia.msa.shoofstv.utilis.views.player.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** J11 the player (resolutions, resume, retry/exit) and J12 live TV. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "xlarge-land")
class PlayerTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers closed in reset. A test that closes one itself takes it out with removeLast
     * first, so it is not closed twice.
     */
    private val opened = ArrayList<ActivityController<*>>()
    private val media get() = "http://127.0.0.1:${TestApp.backend.port}/media/"

    @After
    fun reset() {
        // Closing runs each activity's remaining lifecycle before the network answer is reset for
        // the next test.
        opened.forEach { it.close() }
        markInside(false)
    }

    /**
     * Blocks the test thread on the cinema API's getMovie until the stub answers, then passes the
     * result through makeItClean(true).
     */
    private fun movie(token: String) =
        OkRetro.ApiServices.cinemaApi.getMovie(CommonVars.getMovie(token), hashMapOf()).blockingGet().makeItClean(true)

    /** Starts the player as the details screen's play button does. */
    private fun play(model: Movie, episode: Episode? = null): ExoPlayerBackFragment {
        Opener.playMovie(app, model, episode, "test")
        // nextStartedActivity takes the intent off Robolectric's queue of started activities, so a
        // later check sees only what starts after this.
        return player(shadowOf(app).nextStartedActivity)
    }

    private fun player(intent: Intent): ExoPlayerBackFragment {
        // setup() drives the activity through create, start and resume so its fragment exists at
        // once.
        val c = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().also { opened += it }
        // single() fails the test unless PlayerActivity holds exactly one fragment.
        return c.get().supportFragmentManager.fragments.single() as ExoPlayerBackFragment
    }

    /**
     * Each !! fails the test with a null error if the player has no prepared media item yet.
     */
    private val ExoPlayerBackFragment.item get() = player!!.exoPlayer!!.currentMediaItem!!.localConfiguration!!
    private val ExoPlayerBackFragment.uri get() = item.uri.toString()

    /** The stub's "videos" do not play: the error opens the retry step. */
    private fun retryStep() {
        // Each round also moves the main looper's clock on by one second, so delayed work on the
        // error path runs. peek leaves the intent queued for the next line to take.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(GuidedStepActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals(FilterType.Retry, Opener.filterType)
    }

    @Test
    fun movieStartsLowestThenPicksResolutionAndRetriesOnError() {
        markInside(true)
        val f = play(movie("tk001"))
        // The stub offers 720p, 360p and 1080p in that order (see the check below), yet 360p
        // plays, so the start picks the lowest and not the first.
        assertEquals(media + "movie_1_360.mp4", f.uri)
        assertEquals(media + "sub_1.vtt", f.item.subtitleConfigurations.single().uri.toString())
        assertEquals("The Silent Harbor", f.player!!.title)
        // Takes the first error's retry step off the queue, so the settings click below is checked
        // on its own.
        retryStep()

        val settings = f.controller.settingsButton
        assertEquals(View.VISIBLE, settings.visibility)
        settings.performClick()
        assertEquals(GuidedStepActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Opener.videoRes keeps the movie's own order of resolutions, not a sorted one.
        assertEquals(FilterType.SelectRes to listOf("720p", "360p", "1080p"), Opener.filterType to Opener.videoRes!!.map { it.name })
        RxBus.send(SetVideoRes("1080p"))
        // Checked with no looper idle after the send, so the source must change while RxBus
        // delivers the event.
        assertEquals(media + "movie_1_1080.mp4", f.uri)

        // The 1080p stub file fails as well and opens the retry step again.
        retryStep()
        RxBus.send(RxActions.retryVideoPlayer)
        val exo = f.player!!.exoPlayer!!
        // After a retry the player is buffering again with its error cleared, and it keeps the
        // 1080p source chosen before.
        assertEquals(Player.STATE_BUFFERING to null, exo.playbackState to exo.playerError)
        assertEquals(media + "movie_1_1080.mp4", f.uri)
        RxBus.send(RxActions.exitVideoPlayer)
        assertTrue(f.requireActivity().isFinishing)
    }

    @Test
    fun leavingSavesPositionsAndEpisodesPlayWithTheirTitle() {
        markInside(true)
        val m = movie("tk002")
        val series = movie("tk023")
        // The second season's first episode, which matches the title checked at the end.
        val ep = series.seasons!![1].episodes!![0]
        // leave while the player still loads (server gone): the place is kept
        TestApp.whileStopped {
            for ((model, episode, pos) in listOf(Triple(m, null, 42_000L), Triple(series, ep, 9_000L))) {
                play(model, episode).player!!.exoPlayer!!.seekTo(pos)
                // Closing here runs the player's teardown, where the position is stored.
                opened.removeLast().close()
            }
        }
        // The movie and the episode are stored apart: 42 s for the movie and 9 s for the episode.
        assertEquals(listOf(42_000L, 9_000L), listOf(ObjectBox.getLastPlayingPos(m), ObjectBox.getLastPlayingPos(ep)))

        var f = play(m)
        assertEquals(media + "movie_2_720.mp4" to 42_000L, f.uri to f.player!!.exoPlayer!!.currentPosition)
        // This movie hides the settings button, though the network answer is inside as in the
        // first test.
        assertEquals(View.GONE, f.controller.settingsButton.visibility)
        opened.removeLast().close()
        f = play(series, ep)
        assertEquals(media + "ep_2304_360.mp4" to 9_000L, f.uri to f.player!!.exoPlayer!!.currentPosition)
        // Episode titles take the form "<series> : Season <n> - Episode <m>".
        assertEquals("The Lantern Keepers : Season 2 - Episode 1", f.player!!.title)
    }

    @Test
    fun liveTvListsSectionsAndPlaysAChannel() {
        markInside(true)
        val c = Robolectric.buildActivity(TvMainActivity::class.java).setup().also { opened += it }
        val tv = c.get().supportFragmentManager.fragments.filterIsInstance<TvMainActivity.TvFragment>().single()
        // The stub's /api/sections holds two sections, and each becomes one row once the answer
        // arrives.
        waitUntil { tv.adapter.size() == 2 }
        val rows = (0 until 2).map { tv.adapter.get(it) as ListRow }
        assertEquals(
            listOf("News" to listOf("City News", "World Report", "Market Watch"), "Sports" to listOf("Goal TV", "Track and Field")),
            rows.map { r -> r.headerItem.name to (0 until r.adapter.size()).map { (r.adapter.get(it) as Channel).name } }
        )

        // Flattens the view tree depth first, each view ahead of its children.
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
        lateinit var card: ImageCardView
        // The wait needs both the title and a click listener, so the click below lands on a card
        // that handles it.
        waitUntil { c.get().window.decorView.all().filterIsInstance<ImageCardView>().firstOrNull { it.titleText == "World Report" && it.hasOnClickListeners() }?.also { card = it } != null }
        card.performClick()
        val f = player(shadowOf(app).nextStartedActivity)
        assertEquals(102L, (IntentStore.playable as Channel).channel_id)
        // The stub makes channelLiveLink absolute from the request's Host, so the live link sits
        // under the same media prefix.
        assertEquals(media + "live_102.m3u8" to "World Report", f.uri to f.player!!.title)
    }
}
