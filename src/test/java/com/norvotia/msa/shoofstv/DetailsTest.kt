/*
 * Drives the details screen, SeriesDetailsActivity, for a movie and a series on a large landscape
 * configuration. open() takes a movie from the loaded home rows and has Opener start the screen as
 * a card would. It then replays that started intent into a Robolectric controller and waits until
 * the model is loaded. reset() closes that controller and clears the inside flag after each test.
 * The tests check the shown fields, the trailer and play intents, and the favourite toggle with
 * its login gate. They also check the season list with stored watch progress, including seasons
 * rebuilt from stored episodes.
 */
package com.norvotia.msa.shoofstv

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.User
import com.norvotia.msa.sc.core.activties.Login
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.dbobjects.ObjectBox
import com.norvotia.msa.sc.core.pojos.pojos.LoginResponse
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.shoofstv.series_details.SeriesDetailsActivity
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.views.player.PlayerActivity
import kotlinx.android.synthetic.main.activity_movie_deteils.*
import kotlinx.serialization.json.Json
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J9 details of a movie: info, poster, trailer, favourites, play; J10 a series' seasons and episodes. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "xlarge-land")
class DetailsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept so reset() can close the last opened screen; it stays null when a test opened none.
     */
    private var screen: ActivityController<SeriesDetailsActivity>? = null

    @After
    fun reset() {
        screen?.close()
        // Clears the flag so a test that set it does not carry it into the next test.
        markInside(false)
    }

    private fun homeMovie(token: String): Movie {
        val rows = (app as AppContent).getAppModules.moviesForAll.moviesList
        waitUntil { rows.resource is Resource.Success }
        // Searches every home row's movies; first throws if no row holds the token.
        return (rows.resource as Resource.Success).data.flatMap { it.data.data }.first { it.movie_token == token }
    }

    /** Opens a home-row movie as its card does; waits for the full movie to load. */
    private fun open(token: String): SeriesDetailsActivity {
        Opener.openMovie(app, homeMovie(token))
        // Opener starts the activity through the application, so the intent it started carries the
        // movie, and it is passed to buildActivity.
        screen = Robolectric.buildActivity(SeriesDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return screen!!.get().also { a -> waitUntil { a.model?.isLoaded == true } }
    }

    @Test
    fun movieShowsInfoTrailerAndPlays() {
        markInside(true)
        val a = open("tk004")
        assertEquals("The Last Orchard\nRomance, Action", a.s_title.text.toString())
        // The duration shows as h:mm:ss, here 2:01:00, under its label line.
        assertEquals(listOf("8.8", "2020", "31.6K", "المدة\n2:01:00"), listOf(a.s_rate, a.s_year, a.s_watch, a.s_duration).map { it.text.toString() })
        assertEquals(
            "Description\nThe Last Orchard: an invented story used by the stand-in backend.\n\nDirectors\nLeo Marsh\n\n" +
                "Actors\nAdam Frost, Karim Nasser\n\nWriters\nNour Salem", a.s_desc.text.toString().trim()
        )
        waitUntil { a.s_poster.drawable != null }
        waitUntil { a.s_bg_poster.drawable != null } // blurred, darkened background

        a.s_trailer.performClick()
        val trailer = shadowOf(a).nextStartedActivity
        // The trailer opens as ACTION_VIEW on a video page URL that ends with the trailer's id.
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/watch?v=trailer004", trailer.action to trailer.dataString)

        a.s_play.performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // Play puts the movie in IntentStore.model for the player to read, here movie id 4.
        assertEquals(4L, (IntentStore.model as Movie).movie_id)
    }

    @Test
    fun favouriteNeedsLoginThenAddsAndRemoves() {
        markInside(false)
        val a = open("tk004")
        assertEquals(View.GONE, a.s_play.visibility) // not inside: no play
        a.s_favs.performClick()
        // Without a login, the favourites button opens Login instead of changing anything.
        assertEquals(Login::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        // Logs in through the API directly and stores the returned auth, so the next clicks are
        // sent as this user.
        val body = OkRetro.ApiServices.noCache.login("omar", "secret1").execute().body()!!.string()
        val auth = Json { ignoreUnknownKeys = true }.decodeFromString(LoginResponse.serializer(), body).auth!!
        LoginSingelton.setUserData(User(null, "omar", "", auth, 2), a)
        // Each pair is the toast expected after a click and the button label after it. The first
        // click adds and the label offers removal; the second removes and the label offers adding
        // again.
        for ((toast, label) in listOf(R.string.added_to_fav to R.string.removeFrmFav, R.string.removed_from_fav to R.string.addToFav)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the safe-click interval
            a.s_favs.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(toast) }
            assertEquals(a.getString(label), a.s_favs.text.toString())
        }
    }

    @Test
    fun seriesListsSeasonsWithProgressAndPlaysAnEpisode() {
        markInside(true)
        val series = homeMovie("tk023")
        // Saves 60,000 of 120,000 ms (50%) for the first episode and 30,000 of 120,000 ms (25%)
        // for the other. The sleep keeps their save times apart, and the later one, Season 2
        // Episode 1, is the row that ends up selected.
        ObjectBox.saveEpisodeData(series, 2301, "Season 1 - Episode 1", 60_000, 120_000)
        Thread.sleep(20)
        ObjectBox.saveEpisodeData(series, 2304, "Season 2 - Episode 1", 30_000, 120_000)

        val a = open("tk023")
        val rv = a.msinnerRv
        // Seven rows: two season headers and five episodes, three in season 1 and two in season 2.
        // Both counts are awaited so every row has a view.
        waitUntil { (rv.adapter?.itemCount ?: 0) == 7 && rv.childCount == 7 }
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        // Header rows have text_vh and episode rows have episode_title, so whichever one exists is
        // read.
        val texts = (0 until 7).map { (row(it).findViewById<TextView>(R.id.text_vh) ?: row(it).findViewById<TextView>(R.id.episode_title)).text.toString().trim() }
        assertEquals(
            listOf("الموسم 1", "Season 1 - Episode 1", "Season 1 - Episode 2", "Season 1 - Episode 3",
                "الموسم 2", "Season 2 - Episode 1", "Season 2 - Episode 2"), texts
        )
        // Rows 1, 2 and 5 are Season 1 Episode 1, Season 1 Episode 2 and Season 2 Episode 1. Only
        // the two saved ones show progress.
        val progress = listOf(1, 2, 5).map { row(it).findViewById<ProgressBar>(R.id.episode_progress)!! }
        assertEquals(listOf(50, 25), listOf(progress[0], progress[2]).map { it.progress })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), progress.map { it.visibility })
        // Only the last-watched episode, row 5, is selected.
        waitUntil { (0 until 7).filter { row(it).isSelected } == listOf(5) }

        // Clicking the unwatched Season 1 Episode 2 starts the player with that episode and its
        // series as the model.
        row(2).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity()?.component?.className == PlayerActivity::class.java.name }
        assertEquals(2302L, (IntentStore.playable as Episode).seriesId)
        assertEquals(23L, (IntentStore.model as Movie).movie_id)
        waitUntil { row(2).isSelected }

        // A series answered with no seasons is rebuilt from the stored episodes and plays the first.
        a.model = a.model!!.copy(seasons = null)
        a.nowPlaying = null
        // parseWithDb rebuilds the seasons from stored episodes and sets nowPlaying, which the
        // wait below detects.
        a.parseWithDb()
        waitUntil { a.nowPlaying != null }
        val stored = a.model!!.seasons!!.flatMap { it.episodes!! }
        assertTrue(stored.map { it.seriesId }.containsAll(listOf(2301L, 2304L)))
        // Cleared so the assertion below sees only what this play click stores.
        IntentStore.playable = null
        a.s_play.performClick()
        // With no episode chosen by the user, play starts the first stored episode.
        assertEquals(stored[0].seriesId, (IntentStore.playable as Episode).seriesId)
    }
}
