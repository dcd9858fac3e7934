/*
 * Drives the Login activity, held in `login`, which is built again for each test instance. fill()
 * types the name, password and e-mail, then presses the button. dialogText() collects every
 * TextView text of the latest dialog by walking its views. Tests cover the empty-field errors, a
 * wrong then right password, and the sign-up form with its e-mail check, a taken name and a fresh
 * one.
 */
package com.norvotia.msa.shoofstv

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.activties.Login
import com.norvotia.msa.sc.core.networking.OkRetro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class LoginTest {
    private val login = Robolectric.buildActivity(Login::class.java).setup().get()

    private fun field(id: Int) = login.findViewById<EditText>(id)
    private fun fill(name: String, password: String, email: String = "") {
        field(R.id.signup_til_name2).setText(name)
        field(R.id.login_til_password).setText(password)
        // The e-mail is always set, empty by default; only the sign-up form shows that field.
        field(R.id.login_til_email).setText(email)
        login.findViewById<Button>(R.id.loginButton).performClick()
    }

    /** Every text of the latest dialog, once it shows. */
    private fun dialogText(): String {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val texts = StringBuilder()
        fun walk(v: View) {
            // Each text goes on its own line, so callers can look for a whole line with
            // lines().contains.
            if (v is TextView) texts.append(v.text).append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts.toString()
    }

    @Test
    fun emptyFieldsShowTheirErrorAndSendNothing() {
        fill("", "pass123")
        assertEquals(login.getString(R.string.name_empty), field(R.id.signup_til_name2).error?.toString())
        // A password of one space counts as empty.
        fill("sara", " ")
        assertEquals(login.getString(R.string.password_f_empty), field(R.id.login_til_password).error?.toString())
        // login() shows the progress right before it sends
        assertTrue(login.findViewById<View>(R.id.loading).visibility != View.VISIBLE)
        // Nothing was sent, so no dialog shows.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() {
        fill("sara", "wrong")
        assertTrue(dialogText().lines().contains("Wrong password."))
        assertFalse(LoginSingelton.isLoggedIn())
        ShadowDialog.getLatestDialog().dismiss()

        fill("sara", "pass123")
        waitUntil { LoginSingelton.isLoggedIn() }
        // The info call, made with the stored header, confirms the login belongs to this user.
        val me = OkRetro.ApiServices.noCache.myInfo(LoginSingelton.getHeader()).execute()
        assertTrue(me.body()!!.string().contains("\"userName\":\"sara\""))
        assertTrue(login.isFinishing)
    }

    @Test
    fun signUpFormChecksTheEmailShowsFieldErrorsAndLogsIn() {
        // Switching to sign-up shows the e-mail field and relabels the button.
        login.findViewById<TextView>(R.id.signup).performClick()
        assertEquals(View.VISIBLE, field(R.id.login_til_email).visibility)
        assertEquals(login.getString(R.string.create_account), login.findViewById<Button>(R.id.loginButton).text.toString())

        fill("newbie", "secret9")
        assertEquals(login.getString(R.string.email_empty), field(R.id.login_til_email).error?.toString())

        // A name built from nanoTime, so each run signs up a name not yet used.
        val name = "u${System.nanoTime()}"
        fill("sara", "secret9", "$name@example.org")
        // A taken name brings the server's field message into the dialog.
        assertTrue(dialogText().lines().contains("The username has already been taken."))
        assertFalse(LoginSingelton.isLoggedIn())

        fill(name, "secret9", "$name@example.org")
        waitUntil { LoginSingelton.isLoggedIn() }
        assertEquals(name, LoginSingelton.getUserName())
        assertTrue(login.isFinishing)
    }
}
