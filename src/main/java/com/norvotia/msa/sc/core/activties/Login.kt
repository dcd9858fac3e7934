/*
 * Runs one screen that switches between a sign-in form and a sign-up form by applying one of two
 * ConstraintSets to the same root layout, with isLogin recording which form is showing. The main
 * button follows isLogin: signing in sends name and password, signing up sends name, password and
 * email, and both requests report to the shared loginCB callback. When that callback receives a
 * non-error reply with an auth value, getMyData fetches the user's profile with it, stores a User
 * in LoginSingelton, sends the token and closes the activity. Every failure ends in showDialog,
 * which uses a plain AlertDialog on TV devices and a MaterialDialog elsewhere.
 */
package com.norvotia.msa.sc.core.activties

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.User
import com.norvotia.msa.sc.core.etx.hide
import com.norvotia.msa.sc.core.etx.hideKeyboard
import com.norvotia.msa.sc.core.etx.show
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.UtilFuns
import com.norvotia.msa.sc.core.pojos.pojos.LoginResponse
import com.norvotia.msa.sc.core.pojos.pojos.MyInfoDataResponse
import com.google.android.exoplayer2.util.Util
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class Login : Activity() {

    /**
     * Phone and tablet dialog, created once in onCreate and left null on TV, so showDialog reaches
     * it only through a safe call.
     */
    private var popUpDialog: MaterialDialog? = null
    /**
     * TV dialog, created once in onCreate and null on other devices; showDialog sets a new title
     * and message on it before each show.
     */
    private var tvDialog: AlertDialog? = null


    /**
     * Constraints captured from the inflated login layout in onCreate; showLogin applies them
     * after hiding the email field.
     */
    var loginView: ConstraintSet? = null
    var signUpView: ConstraintSet? = null
    /**
     * Root layout that both ConstraintSets are applied to; it must be set before showLogin or
     * showSignup runs, because both dereference it with !!.
     */
    var csl: ConstraintLayout? = null
    var isTv = false


    /**
     * True while the sign-in form is showing. The main button, the bottom link and the back key
     * all branch on it, and only showLogin and showSignup change it.
     */
    private var isLogin = true

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with ViewPump so layout inflation in this activity goes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTv = Util.isTv(this@Login)
        setContentView(R.layout.login)


        if (isTv) {
            tvDialog = AlertDialog.Builder(this@Login)
                .create()
        } else {
            popUpDialog = MaterialDialog(this@Login)
            // Portrait is locked on non-TV devices only; on TV the orientation is left as it is.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }


        findViewById<Button>(R.id.loginButton).setOnClickListener {

            if (isLogin) {

                login()


            } else {

                createAccount()


            }

        }



        csl = findViewById<ConstraintLayout>(R.id.l_mainlayout)



        // The clone has to happen here, after setContentView and before showLogin, so that it
        // copies the constraints of the layout as inflated.
        loginView = ConstraintSet()
        loginView?.clone(csl)




        signUpView = ConstraintSet()
        // Only the constraints of the signup layout are read; its views are not inflated, so both
        // sets act on the views already inside csl.
        signUpView?.clone(this, R.layout.signup)


        findViewById<TextView>(R.id.signup).setOnClickListener {
            if (isLogin) {
                showSignup()
            } else {
                showLogin()
            }
        }


        // Starts in sign-in mode, which hides the email field and sets the titles and the bottom
        // link text.
        showLogin()


    }


    private fun showSignup() {
        try {

            // Animates the change of constraints so the fields slide in rather than jump.
            TransitionManager.beginDelayedTransition(csl!!)
            signUpView!!.setVisibility(findViewById<EditText>(R.id.signup_til_name2).id, View.VISIBLE)
            signUpView!!.applyTo(csl)


            // The trailing space keeps the question apart from the appended link word. Both spans
            // start at question.length, which equals pos: for a 14-character question plus a
            // 7-character word, the color and bold spans cover 14 to 21.
            val question = "${getString(R.string.doyouhaveaccountq)} "
            val prompt = SpannableStringBuilder(question)
            val boldSpan = StyleSpan(Typeface.BOLD)
            val pos = prompt.length
            prompt.append(getString(R.string.signIn))
            prompt.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@Login,
                        R.color.white
                    )
                ), question.length, prompt.length, 0
            );
            prompt.setSpan(boldSpan, pos, prompt.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.signup).setText(prompt)


            findViewById<TextView>(R.id.login_toptitle).setText(R.string.signUpNow)
            findViewById<Button>(R.id.loginButton)
                .setText(R.string.create_account)

            // Set only after the layout and texts change, so an exception above leaves the
            // activity in sign-in mode.
            isLogin = false


        } catch (e: Exception) {
        }
    }


    /**
     * Shared by login and createAccount. It reads the body, or the error body when there is none,
     * so that server error messages from non-2xx replies are shown too.
     */
    val loginCB: Callback<ResponseBody> = object : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            runOnUiThread {
                loadingProgress(false)
                showDialog(
                    getString(R.string.connection_error)
                    , t.localizedMessage ?: ""

                )
            }
        }


        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {


            loadingProgress(false)
            try {

                // The body can be read only once. It falls back to the error body and then to "",
                // and an empty string fails JSONObject parsing and lands in the catch.
                var rs = response.body()?.string()
                if (rs == null)
                    rs = response.errorBody()?.string()
                if (rs == null)
                    rs = ""
                Timber.e("hh == r  == " + response.errorBody() + " == " + response.raw().message() + " ==== " + rs)

                // The type of "message" picks the branch. A String means a LoginResponse shape, a
                // JSONObject means an error with details, and any other type shows nothing. A
                // missing key throws and shows the connection error.
                val message = JSONObject(rs).get("message")


                if (message is String) {
                    val loginResponse = Json.decodeFromString(
                        LoginResponse.serializer(),
                        rs
                    )

                    if (loginResponse.isError) {
                        showDialog(
                            getString(R.string.error)
                            , UtilFuns(rs).getMsg()
                        )
                    } else {

                        // Only a non-error LoginResponse leads here; auth is asserted non-null, so
                        // a reply without it throws into the catch below.
                        getMyData(loginResponse.auth!!)

                    }

                } else if (message is JSONObject) {
                    val result = rs
                    runOnUiThread {

                        showDialog(
                            getString(R.string.error)
                            , UtilFuns(result).getMsg()
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

                runOnUiThread {
                    showDialog(
                        getString(R.string.connection_error)
                        , e.localizedMessage ?: ""

                    )
                }
            }

        }

    }


    /**
     * Fetches the profile with the auth value passed as the Authorization header. On success it
     * saves the user and finishes, so this is the last step of a successful sign-in or sign-up.
     */
    internal fun getMyData(auth: String) {


        loadingProgress(true)

        OkRetro.ApiServices.noCache.myInfo(
            hashMapOf(
                Pair("Authorization", auth)
            )
        )
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    loadingProgress(false)
                    runOnUiThread {
                        showDialog(
                            getString(R.string.connection_error)
                            , t.localizedMessage ?: ""

                        )
                    }

                }


                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    loadingProgress(false)


                    if (response.isSuccessful) {
                        // An empty body becomes "", and decoding that throws, because this
                        // callback has no catch of its own.
                        val myInfo =
                            Json.decodeFromString(
                                MyInfoDataResponse.serializer(),
                                response.body()?.string() ?: ""
                            )


                        // Missing profile values fall back to "unkown" for the name and -1 for the
                        // id. The password is taken from the form field, not from the response.
                        val user = User(
                            myInfo.data?.userImg
                            , myInfo.data?.userName ?: "unkown"
                            , findViewById<EditText>(R.id.login_til_password).text.toString()
                            , auth
                            , myInfo.data?.userId ?: -1
                        )

                        LoginSingelton.setUserData(
                            user,
                            this@Login
                        )
                        LoginSingelton.sendToken(auth = auth)

                        // The activity is finished only after the user data is stored and the
                        // token sent.
                        finish()


                    } else {
                        runOnUiThread {
                            // A non-success profile reply shows the connection error title with
                            // the "ok" string as its message.
                            showDialog(
                                getString(R.string.connection_error)
                                , getString(R.string.ok)

                            )
                        }
                    }

                }

            })


    }


    /**
     * Logs the message and shows it in whichever of the two dialogs exists for this device type.
     */
    private fun showDialog(title: String, msg: String) {
        Timber.e("showDialog title " + msg)

        if (isTv) {
            tvDialog?.setTitle(title)
            tvDialog?.setMessage(msg)
            tvDialog?.show()
        } else {
            popUpDialog?.show {
                title(text = title)
                message(text = msg)
                negativeButton(R.string.ok)
            }
        }

    }


    fun login() {









        // In sign-in mode the name field is the login identifier, since the email field is hidden;
        // each empty field sets an inline error and stops before any request.
        if (findViewById<EditText>(R.id.signup_til_name2).text.isNullOrBlank()) {
            findViewById<EditText>(R.id.signup_til_name2).error =
                getString(R.string.name_empty)
            return
        }

        if (findViewById<EditText>(R.id.login_til_password).text.isNullOrBlank()) {
            findViewById<EditText>(R.id.login_til_password).error =
                getString(R.string.password_f_empty)
            return
        }


        loadingProgress(true)
        // The progress indicator shown here is hidden by either loginCB callback.
        OkRetro.ApiServices.noCache.login(
            findViewById<EditText>(R.id.signup_til_name2).text.toString(),
            findViewById<EditText>(R.id.login_til_password).text.toString()
        ).enqueue(loginCB)

    }

    private fun showLogin() {
        try {

            // Hides the email field through the ConstraintSet rather than the view itself, so the
            // next applyTo in showSignup can make it visible again.
            TransitionManager.beginDelayedTransition(csl!!)



            loginView?.setVisibility(findViewById<EditText>(R.id.login_til_email).id, View.GONE)



            loginView?.applyTo(csl)
            findViewById<TextView>(R.id.login_toptitle).setText(R.string.log_in)
            findViewById<Button>(R.id.loginButton)
                .setText(R.string.log_in)
            isLogin = true

            val question = "${getString(R.string.donthaveaccountq)} "
            val prompt = SpannableStringBuilder(question)
            val boldSpan = StyleSpan(Typeface.BOLD)
            val pos = prompt.length
            prompt.append(getString(R.string.signUpNow))



            prompt.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@Login,
                        R.color.white
                    )
                ), question.length, prompt.length, 0
            );
            prompt.setSpan(boldSpan, pos, prompt.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            findViewById<TextView>(R.id.signup).setText(prompt)


        } catch (e: Exception) {
        }
    }


    override fun onBackPressed() {
        try {
            // In sign-up mode, back returns to the sign-in form instead of leaving the activity.
            if (!isLogin) {
                showLogin()
            } else {
                super.onBackPressed()
            }
        } catch (e: Exception) {
        }
    }

    fun loadingProgress(show: Boolean) {
        if (show)
            findViewById<View>(R.id.loading)?.show()
        else
            findViewById<View>(R.id.loading).hide()
        // The keyboard is hidden on both show and hide, so it closes when a request starts and
        // stays closed when the result arrives.
        hideKeyboard()
    }

    fun createAccount() {
        // All three fields are required for sign-up; the first blank one gets an inline error and
        // the method returns.
        if (findViewById<EditText>(R.id.signup_til_name2).text.isBlank()) {
            findViewById<EditText>(R.id.signup_til_name2).error =
                getString(R.string.name_empty)
            return
        }

        if (findViewById<EditText>(R.id.login_til_email).text.isBlank()) {

            findViewById<EditText>(R.id.login_til_email).error =
                getString(R.string.email_empty)
            return
        }

        if (findViewById<EditText>(R.id.login_til_password).text.isBlank()) {

            findViewById<EditText>(R.id.login_til_password).error =
                getString(R.string.password_empty)
            return
        }

        loadingProgress(true)


        // The arguments go in the order name, password, email, and the reply goes through the same
        // loginCB as sign-in.
        OkRetro.ApiServices.noCache.join(
            findViewById<EditText>(R.id.signup_til_name2).text.toString()
            , findViewById<EditText>(R.id.login_til_password).text.toString()
            , findViewById<EditText>(R.id.login_til_email).text.toString()
        ).enqueue(loginCB)

    }


}
