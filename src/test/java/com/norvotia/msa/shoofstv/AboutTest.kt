/*
 * Robolectric tests of the About screen and of OpenerCore's launchers. The first checks the loaded
 * texts and the intent each tile starts. The others cover the error-then-retry path, reloads while
 * the fragment has no view, and how the call and messenger openers behave when no app resolves
 * their intent. Started intents are read one at a time from the activity shadow, so each click is
 * checked against the intent that it alone started.
 */
package com.norvotia.msa.shoofstv

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.fragments.AboutFragment
import com.norvotia.msa.sc.core.utils.OpenerCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class AboutTest {
    /**
     * setup drives the activity through create, start and resume, so the fragment is added and its
     * view exists.
     */
    private fun open() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
    private fun AboutActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    /**
     * Pops the next started intent, or gives null when none is left.
     */
    private fun AboutActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun showsTheAboutPageAndTilesOpenTheirLinks() {
        val a = open()
        val tiles = a.findViewById<RecyclerView>(R.id.social_nets)
        // Waits for the tile list to be filled and laid out, since
        // findViewHolderForAdapterPosition below needs bound children.
        waitUntil { (tiles.adapter?.itemCount ?: 0) > 0 && tiles.childCount > 0 }
        assertEquals("A small cinema and live TV app.", a.text(R.id.comment))
        assertEquals(listOf("Design: Lina Haddad", "Development: Karim Nasser", "Testing: Maya Stone"),
            a.text(R.id.credits)!!.lines().map { it.trim() }.filter { it.isNotEmpty() })
        assertEquals("Designed and Developed by", a.text(R.id.about_header))
        // Tiles are keyed by their visible label, so the clicks below don't depend on list order.
        val tile = (0 until tiles.adapter!!.itemCount).associate {
            val v = tiles.findViewHolderForAdapterPosition(it)!!.itemView
            v.findViewById<TextView>(R.id.social_name).text.toString() to v
        }
        assertEquals(setOf("Facebook", "Website", "E-mail"), tile.keys)

        tile["Website"]!!.performClick()
        a.started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://example.org", it.dataString) }
        tile["E-mail"]!!.performClick()
        a.started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            // The mail intent is wrapped in a chooser and travels as its EXTRA_INTENT.
            val mail = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action); assertEquals("mailto:team@example.org", mail.dataString)
        }
        // Without the Facebook app the page opens in the browser; with it, as the app's page.
        tile["Facebook"]!!.performClick()
        assertEquals("https://www.facebook.com/examplepage", a.started().dataString)
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        tile["Facebook"]!!.performClick()
        assertEquals("fb://page/examplepage", a.started().dataString)
    }

    @Test
    fun connectionErrorThenRetryShowsTheContent() {
        val a = TestApp.whileStopped {
            // The page is expected to land on the error view inside whileStopped; the retry below
            // runs after that block returns.
            open().also { a -> waitUntil { a.findViewById<View>(R.id.reasoonTV)?.isShown == true } }
        }
        assertEquals(a.getString(R.string.connection_error), a.text(R.id.reasoonTV))
        assertFalse(a.findViewById<View>(R.id.comment).isShown)
        a.findViewById<TextView>(R.id.retry_btn).performClick()
        waitUntil { a.text(R.id.comment) == "A small cinema and live TV app." }
        assertTrue(a.findViewById<View>(R.id.comment).isShown)
        assertFalse(a.findViewById<View>(R.id.reasoonTV).isShown)
    }

    @Test
    fun answersThatComeWhenThePageIsGoneAreDropped() {
        val a = open()
        waitUntil { a.text(R.id.comment) != null }
        val about = a.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().single()
        // another page on top: the About fragment stays, its view goes
        a.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        a.supportFragmentManager.executePendingTransactions()
        fun reloadAndWait() {
            // Reloads with no view to draw into. The sleep gives the background load time to
            // finish, and idle then runs the results posted to the main looper, which must be
            // dropped without a crash.
            about.onRetryClicked()
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
        }
        reloadAndWait()
        // Repeated under whileStopped, the condition that in the test above ends in the connection
        // error.
        TestApp.whileStopped { reloadAndWait() }
        a.supportFragmentManager.popBackStackImmediate()
        // Popping the stack rebuilds the view, which must then show the content.
        waitUntil { a.text(R.id.comment) == "A small cinema and live TV app." }
    }

    @Test
    fun dialerAndMessengerOpeners() {
        val a = open()
        OpenerCore.call(a, "123456")
        a.started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:123456", it.dataString) }
        OpenerCore.openWebsite(a, "https://example.org/x")
        assertEquals("https://example.org/x", a.started().dataString)
        OpenerCore.openMsngr(a, "examplepage")
        a.started().let { assertEquals("com.facebook.orca", it.`package`); assertEquals("https://m.me/examplepage", it.dataString) }

        // As on a device: an intent no app takes throws; messenger then opens nothing, the dialer shows a toast.
        shadowOf(a.application).checkActivities(true)
        OpenerCore.openMsngr(a, "examplepage")
        assertNull(a.started())
        OpenerCore.call(a, "123456")
        assertNull(a.started())
        assertEquals("No SIM Found", ShadowToast.getTextOfLatestToast())
    }
}
