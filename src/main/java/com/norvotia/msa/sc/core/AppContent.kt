/*
 * Sets up the app at process start. It plants a debug log tree, applies any server override from
 * the default preferences, and loads the saved login and ObjectBox. It then enqueues the
 * inside-network check and builds and loads CoreAppMain. The override is applied before the
 * check's request is made.
 */
package com.norvotia.msa.sc.core

import android.app.Application
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.IsInside
import com.norvotia.msa.sc.core.pojos.dbobjects.ObjectBox
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

open class AppContent : Application() {

    lateinit var getAppModules: CoreAppMain

    override fun onCreate() {
        super.onCreate()
        // Skips planting when a tree is already planted, so log lines are not doubled.
        if (Timber.treeCount() == 0)
            Timber.plant(Timber.DebugTree())
        applyServerOverride()
        LoginSingelton.init(this)
        ObjectBox.init(this)
        checkInside()
        getAppModules = CoreAppMain(this).also { it.load() }
    }

    /**
     * Points every address at the server named in the settings, when domain and port are set.
     */
    private fun applyServerOverride() {
        // This is the file name the default PreferenceManager uses for the settings screen.
        val prefs = getSharedPreferences("${packageName}_preferences", MODE_PRIVATE)
        val domain = prefs.getString(CommonVars.overrideBaseDomain, null)
        val tvDomain = prefs.getString(CommonVars.overrideTvDomain, null)
        val port = prefs.getString(CommonVars.overridePort, null)
        if (!domain.isNullOrBlank() && !port.isNullOrBlank())
            // Both domain and port must be non-blank, otherwise nothing changes. A blank TV domain
            // falls back to the base domain: domain "a", tv "" gives pointAt("a", "a", port).
            OkRetro.pointAt(domain, if (tvDomain.isNullOrBlank()) domain else tvDomain, port)
    }

    /**
     * Asks the server whether this device is inside the network; a failed check leaves the value
     * as it was.
     */
    fun checkInside() {
        OkRetro.ApiServices.cinemaApi.network().enqueue(object : Callback<IsInside> {
            override fun onResponse(call: Call<IsInside>, response: Response<IsInside>) {
                // The answer arrives asynchronously; a null body or a null inside field keeps the
                // current value.
                response.body()?.inside?.let { insideNetwork = it }
            }

            override fun onFailure(call: Call<IsInside>, t: Throwable) {
                Timber.e(t, "network check failed")
            }
        })
    }

    companion object {
        /**
         * Volatile, so the response callback's write is seen by reads on other threads.
         */
        @Volatile
        var insideNetwork: String = CommonVars.defaultInsideNetworkvalue
    }
}
