/*
 * Checks the app's startup loads and the helper rules they depend on. Each load is a SafeResult
 * whose resource ends as Success or Failure. loaded() waits for either one and unwraps Success, so
 * a Failure makes the test throw a ClassCastException. One test reads categories, genres, years,
 * TV sections and home rows from the app's modules. Another builds a fresh CoreAppMain while the
 * server is stopped and expects every load to fail. The rest cover sort-direction cycling, server
 * error parsing and runtime conversion.
 */
package com.norvotia.msa.shoofstv

import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.CommonVars
import com.norvotia.msa.sc.core.CoreAppMain
import com.norvotia.msa.sc.core.pojos.UtilFuns
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.getCleanDuration
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.sharedclasses.SafeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** J1's loads at start, their failures with the server down, and the rules they rest on. */
@RunWith(AppTestRunner::class)
class CoreLoadsTest {
    /**
     * A getter, not a stored value, so each read fetches the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AppContent

    private fun <T> SafeResult<T>.loaded(): T {
        waitUntil { resource is Resource.Success || resource is Resource.Failure }
        return (resource as Resource.Success).data
    }

    @Test
    fun startLoadsCategoriesGenresYearsTvAndHomeRows() {
        val m = app.getAppModules
        val cats = m.cinemaCategories.categories.loaded()
        assertEquals(listOf(-1 to "الرئيسية", 1 to "Movies", 2 to "Series", 3 to "Documentaries", 4 to "Kids"),
            cats.map { it.category_id to it.category_name })
        assertEquals(listOf(11, 12, 13), cats[1].sub_categories!!.map { it.category_id })
        // Each category's filter starts selected on its own id, so the expected list is the id
        // list itself, starting with -1.
        assertEquals(cats.map { it.category_id }, cats.map { it.filter!!.selectedID })
        assertEquals(listOf("الكل", "Action", "Comedy", "Drama", "Horror", "Romance", "Adventure"), m.genres.genres.loaded())
        // The expected list is "الكل" followed by 2023 down to 2012 as strings, 13 entries in all.
        assertEquals(listOf("الكل") + (2023 downTo 2012).map { "$it" }, m.years.years.loaded())
        assertEquals(listOf("News" to listOf(101L, 102L, 103L), "Sports" to listOf(201L, 202L)),
            m.tvCats.categories.loaded().map { s -> s.section_name to s.channels.map { it.channel_id } })
        val rows = m.moviesForAll.moviesList.loaded()
        // Each home row is compared by title and card count: 15, 6 and 2.
        assertEquals(listOf("New releases" to 15, "Top rated" to 6, "Series" to 2), rows.map { it.title to it.data.data.size })
        // Cards get cleaned movies: year and views ready to show.
        assertEquals(listOf("2014", "29.2K"), rows[0].data.data[0].let { listOf(it.strYear, it.watchedClean) })
        // cats can be set after the rows arrive, so the test waits for it before comparing it with
        // the loaded categories.
        waitUntil { m.moviesForAll.cats != null }
        assertEquals(cats, m.moviesForAll.cats)
    }

    @Test
    fun withTheServerDownEveryLoadFails() = TestApp.whileStopped {
        // A fresh CoreAppMain is used because the app's own modules may already hold loaded data.
        // Its load() sends its requests while the server is stopped.
        val m = CoreAppMain(app).also { it.load() }
        listOf(m.cinemaCategories.categories, m.genres.genres, m.years.years, m.tvCats.categories, m.moviesForAll.moviesList)
            .forEach { waitUntil { it.resource is Resource.Failure } }
    }

    @Test
    fun sortDirectionCyclesAscDescNone() {
        // The direction cycles asc → desc → null → asc, so these three calls cover each step.
        assertEquals(CommonVars.sortType.desc, CommonVars.invertSortType(CommonVars.sortType.asc))
        assertNull(CommonVars.invertSortType(CommonVars.sortType.desc))
        assertEquals(CommonVars.sortType.asc, CommonVars.invertSortType(null))
    }

    @Test
    fun serverErrorsParse() {
        val fields = UtilFuns("""{"message":{"username":["Name taken."],"email":["Bad e-mail.","Too long."]}}""")
        // Each message of each field ends with a newline, in the order the JSON lists them.
        // title() returns the same text when there are messages.
        assertEquals("Name taken.\nBad e-mail.\nToo long.\n", fields.getMsg())
        assertEquals(fields.getMsg(), fields.title())
        val broken = UtilFuns("<html>oops")
        // A body that is not JSON gives an empty message and the "Error" title.
        assertEquals("", broken.getMsg())
        assertEquals("Error", broken.title())
        // A plain message shows as sent, without JSON quotes.
        assertEquals("Wrong password.", UtilFuns("""{"isError":true,"message":"Wrong password."}""").getMsg())
    }

    @Test
    fun runtimeBecomesMilliseconds() {
        // "95 min" reads as 95 minutes: 95 × 60 × 1000 = 5,700,000 ms. No runtime, a form like "1h
        // 35m", or a null Movie all give 0.
        assertEquals(5_700_000L, Movie(1, "t", movie_runtime = "95 min").getCleanDuration())
        assertEquals(0L, Movie(1, "t").getCleanDuration())
        assertEquals(0L, Movie(1, "t", movie_runtime = "1h 35m").getCleanDuration())
        assertEquals(0L, (null as Movie?).getCleanDuration())
    }
}
