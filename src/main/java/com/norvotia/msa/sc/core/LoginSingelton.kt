package com.norvotia.msa.sc.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.norvotia.msa.sc.core.activties.Login
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * The logged-in user, kept in SharedPreferences as JSON so the login lasts across starts. The
 * password is not written to storage; the token is what later requests need.
 */
object LoginSingelton {
    private const val PREFS = "login_user"
    private const val KEY_USER = "user"
    private val json = Json { ignoreUnknownKeys = true }

    @Volatile
    private var user: User? = null
    private var prefs: SharedPreferences? = null

    /**
     * Loads the stored user; AppContent calls it at start.
     */
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        user = p.getString(KEY_USER, null)?.let {
            try {
                json.decodeFromString(User.serializer(), it)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    fun setUserData(user: User, context: Context) {
        if (prefs == null)
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        this.user = user
        save()
    }

    /**
     * Makes auth the current token and announces the login on RxBus.
     */
    fun sendToken(auth: String) {
        user = user?.copy(auth = auth)
        save()
        RxBus.send(RxActions.LoginStatusChanged)
    }

    fun isLoggedIn(): Boolean = !user?.auth.isNullOrEmpty()

    /**
     * The logged-in user's name; null when logged out.
     */
    fun getUserName(): String? = if (isLoggedIn()) user?.userName else null

    fun openLogin(context: Context?) {
        if (context == null) return
        val intent = Intent(context, Login::class.java)
        if (context !is Activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The Authorization header of the logged-in user; empty when logged out.
     */
    fun getHeader(): HashMap<String, String> {
        val auth = user?.auth
        return if (auth.isNullOrEmpty()) hashMapOf() else hashMapOf("Authorization" to auth)
    }

    private fun save() {
        val u = user ?: return
        prefs?.edit()
            ?.putString(KEY_USER, json.encodeToString(User.serializer(), u.copy(password = "")))
            ?.apply()
    }
}
