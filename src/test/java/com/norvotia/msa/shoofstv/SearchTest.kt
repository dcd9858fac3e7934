/*
 * Robolectric tests of SearchActivity's NewSearchFragment against the stub backend. The tests
 * cover typed search, the no-results label, the voice fallback and voice results, filter searches
 * sent over RxBus, dropping the bus subscription while the fragment is hidden, and the server-down
 * state with retry. Each test gets a fresh activity in start, which close destroys. Results are
 * read as the movie ids in the grid adapter's current list, polled with waitUntil because answers
 * and list diffs arrive later.
 */
package com.norvotia.msa.shoofstv

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.widget.HorizontalGridView
import cn.refactor.multistatelayout.MultiStateLayout
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.fav_screen.generic_modelview_movies.GenericReqListAdapterMovies
import com.norvotia.msa.shoofstv.utilis.views.CustomRadioButtonAC
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class SearchTest {
    private lateinit var c: ActivityController<SearchActivity>

    @Before
    fun start() {
        c = Robolectric.buildActivity(SearchActivity::class.java).setup()
    }

    @After
    fun close() {
        c.destroy()
    }

    /**
     * T comes from the call site and is not checked. requireViewById throws if the id is missing.
     */
    private fun <T : View> v(id: Int): T = c.get().requireViewById(id)
    /**
     * orEmpty covers an adapter that has not received a list yet.
     */
    private fun ids() = v<HorizontalGridView>(R.id.search_rv).adapter.let { it as GenericReqListAdapterMovies }
        .currentList.orEmpty().map { it.movie_id }

    /** Types [word] into the box and presses Enter. */
    private fun type(word: String) {
        v<EditText>(R.id.search_etb).setText(word)
        // Only the key-down event is sent, so the search must start on ACTION_DOWN.
        v<EditText>(R.id.search_etb).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun typedVoiceAndFilteredSearch() {
        type("lantern")
        // The stub matches titles on a lowercase substring and sorts newest added first, then by
        // id. That gives 10 before 23.
        waitUntil { ids() == listOf(10L, 23L) }

        type("zzz")
        // the adapter takes a new list after its diff on a background thread
        waitUntil { v<TextView>(R.id.search_label).visibility == View.VISIBLE && ids().isEmpty() }
        // The keyword is appended straight after the label text, with no space.
        assertEquals("لاتوجد نتائج بحث لـzzz", v<TextView>(R.id.search_label).text.toString())

        // Makes Robolectric throw when no activity resolves an intent, so the recognizer intent
        // fails and the toast path runs.
        shadowOf(c.get().application).checkActivities(true)
        v<View>(R.id.voice_search_btn).performClick()
        assertEquals("Voice Search is not Supported in your device", ShadowToast.getTextOfLatestToast())

        val fragment = c.get().supportFragmentManager.fragments.filterIsInstance<NewSearchFragment>().first()
        // Hands in a recognizer result directly, as if speech input had answered.
        fragment.onActivityResult(0, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("river")))
        assertEquals("river", v<EditText>(R.id.search_etb).text.toString())
        // The first result fills the box and starts a search, and "river" matches only movie 5.
        waitUntil { ids() == listOf(5L) }

        // Genre and keyword together narrow "lantern" from ids 10 and 23 to 23 alone.
        RxBus.send(GetMoviesPojo(0, 0, genre = "Adventure", keyword = "lantern"))
        waitUntil { ids() == listOf(23L) }
        assertTrue(v<CustomRadioButtonAC>(R.id.byFilter).isChecked)
    }

    @Test
    fun busFiltersReachOnlyTheSearchViewShown() {
        val f = c.get().supportFragmentManager.fragments.filterIsInstance<NewSearchFragment>().first()
        // Covering the fragment with an empty one on the back stack stops it without destroying
        // it.
        c.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        c.get().supportFragmentManager.executePendingTransactions()
        assertTrue(f.disposable!!.isDisposed)
        c.get().supportFragmentManager.popBackStackImmediate()
        RxBus.send(GetMoviesPojo(0, 0, keyword = "river"))
        // After the pop, a bus search still reaches the fragment, so its subscription is made
        // again when it is shown.
        waitUntil { ids() == listOf(5L) }
    }

    @Test
    fun serverDownShowsErrorAndRetrySearchesAgain() {
        TestApp.whileStopped {
            type("river")
            // In this layout state 4 is the network-error view.
            waitUntil { v<MultiStateLayout>(R.id.search_multi_state).state == 4 }
        }
        // The stub is running again by now, since whileStopped restarts it on the same port.
        v<View>(R.id.retry_btn).performClick()
        waitUntil { ids() == listOf(5L) }
        // State 0 shows the content again.
        assertEquals(0, v<MultiStateLayout>(R.id.search_multi_state).state)
    }
}
