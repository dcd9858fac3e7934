/*
 * Builds MainActivity on a large landscape configuration and reads its MainFragment adapter. The
 * adapter holds five ListRows, whose items are movies ending in a see-all card, categories, or
 * more cards. Card views are found by walking the window's view tree. Tests also cover the heart
 * and more icons, the login round trip, the title bar's focus search and bus cleanup, and how
 * markInside shows or hides the TV button, heart and play button. The inside flag is cleared after
 * each test.
 */
package com.norvotia.msa.shoofstv

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.leanback.widget.ListRow
import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.activties.Login
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.shoofstv.series_details.SeriesDetailsActivity
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.pojos.MoreCardPojo
import com.norvotia.msa.shoofstv.utilis.pojos.SeeALLTYPE
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData
import com.norvotia.msa.shoofstv.utilis.pojos.TAGPOJO
import com.norvotia.msa.shoofstv.utilis.views.CustomTitleView
import com.norvotia.msa.shoofstv.utilis.views.IconCardView
import com.norvotia.msa.shoofstv.videogrid.VideoGridExampleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** J1's home screen and title bar; J13's gate on the TV button, favourites and play. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "xlarge-land")
class HomeScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as AppContent

    @After
    fun outside() = markInside(false)

    private fun home(): Pair<MainActivity, MainFragment> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = a.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        // Five rows: three home rows, then the categories, then the more row.
        waitUntil { f.adapter.size() == 5 }
        return a to f
    }

    /**
     * Lists a row's items in adapter order.
     */
    private fun row(f: MainFragment, i: Int) = (f.adapter.get(i) as ListRow).let { r -> (0 until r.adapter.size()).map { r.adapter.get(it) } }

    private fun cards(v: View): List<IconCardView> =
        if (v is IconCardView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { cards(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun homeShowsRowsCardsCategoriesAndMore() {
        val (a, f) = home()
        assertEquals(listOf("New releases", "Top rated", "Series", "الأقسام", "المزيد"),
            (0 until 5).map { (f.adapter.get(it) as ListRow).headerItem.name })
        val first = row(f, 0)
        assertEquals(15, first.count { it is Movie })
        // Each home row ends with a see-all card that opens its tag.
        assertEquals(SeeAllData(SeeALLTYPE.OPEN_TAG, TAGPOJO("new", "New releases")), first.last())
        assertEquals(listOf("Movies", "Series", "Documentaries", "Kids"), row(f, 3).map { (it as Category).category_name })
        assertEquals(listOf("حول التطبيق"), row(f, 4).map { (it as MoreCardPojo).title })
        // Cards are bound after the rows arrive, so the test waits until the card with this title
        // shows.
        waitUntil { cards(a.window.decorView).any { it.findViewById<TextView>(R.id.movie_name).text == "Falling Lanterns" } }
        val card = cards(a.window.decorView).first { it.findViewById<TextView>(R.id.movie_name).text == "Falling Lanterns" }
        assertEquals(listOf("4.9", "2014", "29.2K"),
            listOf(R.id.movie_rate, R.id.movie_year, R.id.movie_watched).map { card.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun heartLogsInThenOpensFavouritesAndMoreSelectsMoreRow() {
        markInside(true) // the heart shows only while subscribed
        val (a, f) = home()
        val heart = a.findViewById<View>(R.id.favs_icon)
        assertEquals(View.VISIBLE, heart.visibility)
        heart.performClick()
        // While logged out, the heart opens Login.
        val loginIntent = shadowOf(app).nextStartedActivity
        assertEquals(Login::class.java.name, loginIntent.component!!.className)
        // The Login intent is replayed into its own controller and filled in as a user would fill
        // it.
        val login = Robolectric.buildActivity(Login::class.java, loginIntent).setup().get()
        login.findViewById<EditText>(R.id.signup_til_name2).setText("omar")
        login.findViewById<EditText>(R.id.login_til_password).setText("secret1")
        login.findViewById<View>(R.id.loginButton).performClick()
        waitUntil { LoginSingelton.isLoggedIn() }
        // After login, the more row gains a user card with the user's name.
        waitUntil { row(f, 4).any { it is MoreCardPojo && it.isUser && it.userName == "omar" } }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the heart ignores a click within 600 ms of the last
        heart.performClick()
        assertEquals(VideoGridExampleActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(SeeALLTYPE.OPEN_FAVS, Opener.seeallData!!.type)
        a.findViewById<View>(R.id.more_icon).performClick()
        // The more icon selects the more row, index 4.
        waitUntil { f.selectedPosition == 4 }
    }

    @Test
    fun titleBarFindsNoFocusAboveItAndLeavesTheBusWithItsScreen() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        // a title bar with nothing around it
        assertNull(CustomTitleView(c.get()).focusSearch(null, View.FOCUS_UP))
        val title = c.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().first().titleView as CustomTitleView
        c.destroy()
        // Destroying the screen disposes the title bar's bus subscription.
        assertTrue(title.disposable!!.isDisposed)
    }

    @Test
    fun gateHidesTvFavouritesAndPlayUntilInside() {
        fun shown(): List<Int> {
            // Set before each build, so each details screen gets a movie to show.
            IntentStore.model = Movie(2, "tk002", movie_title = "Northern Lights")
            val details = Robolectric.buildActivity(SeriesDetailsActivity::class.java).setup().get()
            // A new title view built on each pass shows the flag's current setting.
            val title = CustomTitleView(details)
            return listOf(title.findViewById<View>(R.id.tvcontainerbtn), title.findViewById(R.id.favs_icon),
                details.findViewById(R.id.s_play)).map { it.visibility }
        }
        markInside(false)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), shown())
        markInside(true)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), shown())
    }
}
