/*
 * Drives the see-all grid screen for a category, the favourites, a home-row tag and a failing
 * server, and tests FilterLayout on its own. Each screen opens only after categories, genres and
 * years are loaded, with Opener.seeallData set first. State is read back from the grid's paged
 * list, the multi-state layout and the three radio buttons. Section, filter and sort choices go
 * through a GuidedStepActivity, which pick() builds from the intent just started and clicks step
 * by step. Every controller a test opens is destroyed after it.
 */
package com.norvotia.msa.shoofstv

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.HorizontalGridView
import org.robolectric.RuntimeEnvironment
import cn.refactor.multistatelayout.MultiStateLayout
import com.norvotia.msa.sc.core.*
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.SubCategory
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.sc.core.pojos.pojos.LoginResponse
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.fav_screen.generic_modelview_movies.GenericReqListAdapterMovies
import com.norvotia.msa.shoofstv.filters.*
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.pojos.*
import com.norvotia.msa.shoofstv.utilis.views.CustomRadioButtonAC
import com.norvotia.msa.shoofstv.videogrid.VideoGridExampleActivity
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AppTestRunner::class)
class GridTest {
    private val app get() = RuntimeEnvironment.getApplication() as AppContent
    /**
     * Every controller built by a test, so close() can destroy them all.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() = opened.forEach { it.destroy() }

    /**
     * Waits for the three loaded lists that the grid and its filters read.
     */
    private fun ready() = waitUntil {
        app.getCinemaCategories()?.loadedData != null && app.getGenres()?.loadedData != null && app.getYears()?.getLoadedData() != null
    }

    /** Opens the grid as the home screen does; not yet laid out, so pages load only as the list is read on. */
    private fun open(data: SeeAllData): VideoGridExampleActivity {
        ready()
        Opener.seeallData = data
        // The screen is resumed but never laid out, so no page after the first loads until a test
        // calls loadAround.
        return Robolectric.buildActivity(VideoGridExampleActivity::class.java).also { opened += it }.create().start().resume().get()
    }

    private fun Activity.movies() =
        (requireViewById<HorizontalGridView>(R.id.rv_sc_movieslist).adapter as GenericReqListAdapterMovies).currentList.orEmpty()
    private fun Activity.ids() = movies().map { it.movie_id }
    /**
     * Returns the layout's raw state number, which the tests compare directly.
     */
    private fun Activity.state() = requireViewById<MultiStateLayout>(R.id.multi_state_layout_video_grid).state
    private fun Activity.checked(id: Int) = requireViewById<CustomRadioButtonAC>(id).isChecked

    /** In the GuidedStepActivity just started, picks the actions titled [titles], step by step; returns the first step's titles. */
    private fun pick(vararg titles: String): List<String> {
        // Each step is its own fragment, so the looper is idled before each pick to make the next
        // step current.
        val g = Robolectric.buildActivity(GuidedStepActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var first: List<String>? = null
        for (t in titles) {
            shadowOf(Looper.getMainLooper()).idle()
            val f = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(g.supportFragmentManager)
            // Only the first step's titles are recorded and returned.
            if (first == null) first = f.actions.map { it.title.toString() }
            f.onGuidedActionClicked(f.actions.first { it.title == t })
        }
        // After the last pick the guided-step activity must be finishing.
        assertTrue(g.isFinishing)
        return first!!
    }

    private fun login(name: String, password: String) {
        val body = OkRetro.ApiServices.noCache.login(name, password).execute().body()!!.string()
        val auth = Json.decodeFromString(LoginResponse.serializer(), body).auth!!
        LoginSingelton.setUserData(User(null, name, "", auth, 0), app)
    }

    @Test
    fun categoryGridPagesSectionsFilterAndSort() {
        val a = open(SeeAllData(SeeALLTYPE.OPEN_CAT, 1))
        waitUntil { a.ids().isNotEmpty() }
        // The first page holds 15 movies. loadAround(14) on its last item loads the next page,
        // giving 22 in all with no duplicates.
        assertEquals(15, a.ids().size)
        (a.requireViewById<HorizontalGridView>(R.id.rv_sc_movieslist).adapter as GenericReqListAdapterMovies).currentList!!.loadAround(14)
        waitUntil { a.ids().size == 22 }
        assertEquals(22, a.ids().toSet().size)
        assertFalse(a.checked(R.id.bySection) || a.checked(R.id.byFilter) || a.checked(R.id.bySorting))

        a.requireViewById<CustomRadioButtonAC>(R.id.bySection).performClick()
        // The section step lists "الكل" first, then the category's sub-categories.
        assertEquals(listOf("الكل", "Foreign Movies", "Arabic Movies", "Classic Movies"), pick("Foreign Movies"))
        // Picking a sub-category reloads from the first page with only category 11 movies.
        waitUntil { a.ids().size == 15 && a.movies().all { it.category?.category_id == 11 } }
        assertTrue(a.checked(R.id.bySection))
        assertFalse(a.checked(R.id.byFilter) || a.checked(R.id.bySorting))

        a.requireViewById<CustomRadioButtonAC>(R.id.byFilter).performClick()
        // Genre first, then year; two movies match, ids 6 and 18.
        pick("Action", "2018")
        waitUntil { a.ids() == listOf(6L, 18L) }
        assertTrue(a.checked(R.id.byFilter))
        assertFalse(a.checked(R.id.bySorting))

        a.requireViewById<CustomRadioButtonAC>(R.id.bySorting).performClick()
        // The sort step reverses them to 18, 6. All three buttons end up checked, because the
        // section, filter and sort choices combine.
        pick("التقييم", "تنازلي")
        waitUntil { a.ids() == listOf(18L, 6L) }
        assertTrue(a.checked(R.id.bySection) && a.checked(R.id.byFilter) && a.checked(R.id.bySorting))
    }

    @Test
    fun favouritesOfTheLoggedInUserOrEmptyState() {
        login("sara", "pass123")
        val a = open(SeeAllData(SeeALLTYPE.OPEN_FAVS, ""))
        // The first user's favourites hold two movies; the second user's hold none, so that screen
        // shows the empty state and its text.
        waitUntil { a.ids().size == 2 }
        assertEquals(setOf(1L, 23L), a.ids().toSet())

        login("omar", "secret1")
        val b = open(SeeAllData(SeeALLTYPE.OPEN_FAVS, ""))
        waitUntil { b.state() == 1 }
        assertEquals(app.getString(R.string.no_favs_yet), b.requireViewById<TextView>(R.id.empty_state_tv).text.toString())
    }

    @Test
    fun seeAllOfAHomeRowListsItsTag() {
        val a = open(SeeAllData(SeeALLTYPE.OPEN_TAG, TAGPOJO("top", "Top rated")))
        waitUntil { a.ids().isNotEmpty() }
        // The tag "top" lists six movies, compared in the order the screen shows them.
        assertEquals(listOf(22L, 4, 28, 2, 12, 5), a.ids())
        assertEquals("Top rated", a.requireViewById<TextView>(R.id.just_title_cat_tv).text.toString())
    }

    @Test
    fun serverDownShowsErrorAndRetryReloads() {
        ready()
        // whileStopped returns its block's result. The screen is opened and waits for the error
        // state while the server is down, and the retry below runs with it back up.
        val a = TestApp.whileStopped { open(SeeAllData(SeeALLTYPE.OPEN_CAT, 3)).also { a -> waitUntil { a.state() == 3 } } }
        a.requireViewById<TextView>(R.id.retry_btn).performClick()
        waitUntil { a.ids() == listOf(26L, 25L) }
        assertEquals(0, a.state())
        // Documentaries come with no sub-categories at all and still open, with their title
        assertEquals(app.getString(R.string.movies_for_cat, "Documentaries"), a.requireViewById<TextView>(R.id.just_title_cat_tv).text.toString())
    }

    @Test
    fun filterRules() {
        ready()
        var got: GetMoviesPojo? = null
        val layout = FilterLayout(Robolectric.buildActivity(BaseActivity::class.java).also { opened += it }.setup().get())
        layout.onChanged = object : ChangesApplied {
            override fun changesApplited(params: GetMoviesPojo) { got = params }
        }
        val subs = listOf(SubCategory("الكل", 1, true, -1), SubCategory("Foreign Movies", 11, false, 1))
        val pojo = GetMoviesPojo(99, 0, genre = "Action")
        // init reports the starting params through onChanged. The lambda's pojo comes back with
        // category id 0 and default id 1, the first sub-category's id, and keeps its genre. The
        // pojo itself is changed too, so its defaultCatId reads 1.
        layout.init(subs) { pojo }
        // the first sub-category is the default one
        assertEquals(GetMoviesPojo(0, 1, genre = "Action"), got)
        assertEquals(1, pojo.defaultCatId)
        // A sub-category id already chosen, 11, is kept.
        layout.init(subs) { GetMoviesPojo(11, 1) }
        assertEquals(11, got!!.categoryiId)
        // With no sub-categories the category id is reset to 0.
        layout.init(null) { GetMoviesPojo(11, 11) }
        assertEquals(0, got!!.categoryiId)

        // "الكل" is action id 0 in both the genre and the year step.
        val sent = mutableListOf<Any>()
        // Subscribes to RxBus to catch what the filter steps send.
        val d = RxBus.toObservable().subscribe { sent += it }
        layout.init(null) { GetMoviesPojo(1, 1, year = 2018, genre = "Action") }
        layout.filter!!.performClick()
        pick("الكل", "الكل")
        d.dispose()
        // Picking "الكل" in both steps clears genre and year, so a single GetMoviesPojo(1, 1) is
        // sent.
        assertEquals(listOf<Any>(GetMoviesPojo(1, 1)), sent)
    }
}
