/*
 * Builds and caches Retrofit instances by base URL and exposes the API services on them. Each
 * service getter reads the current address from CommonVars and asks retrofit for the matching
 * instance, built on first use with the shared OkHttpClient, the lenient Json converter and the
 * RxJava2 adapter. pointAt rewrites all CommonVars addresses and then empties the cache, so the
 * next getter read builds against the new address.
 */
package com.norvotia.msa.sc.core.networking

import android.os.Handler
import android.os.Looper
import com.norvotia.msa.sc.core.CommonVars
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object OkRetro {

    /**
     * ignoreUnknownKeys lets extra server fields pass; coerceInputValues turns a null for a
     * non-null field that has a default into that default, e.g. a null name on Channel becomes an
     * empty string.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    // No cache: every call, noCache's included, goes to the server.
    private val client = OkHttpClient()

    // One Retrofit per base URL; pointAt empties it.
    private val retrofits = HashMap<String, Retrofit>()

    /**
     * Synchronized on the map, so two threads asking for the same URL share one instance. Retrofit
     * rejects a baseUrl without a trailing slash; apiUrl, tvMain and aboutJson from pointAt all
     * end in one.
     */
    private fun retrofit(baseUrl: String): Retrofit = synchronized(retrofits) {
        retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Call callbacks run on the main thread, as on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(json.asConverterFactory(MediaType.get("application/json")))
                .build()
        }
    }

    /**
     * Each service is built from the current CommonVars addresses.
     */
    object ApiServices {
        /**
         * Each read creates a new service proxy; a caller that keeps one keeps its old address
         * after pointAt.
         */
        val noCache: NoCacheApi
            get() = retrofit(CommonVars.apiUrl).create(NoCacheApi::class.java)

        val github: GithubApi
            get() = retrofit(CommonVars.aboutJson).create(GithubApi::class.java)

        val cinemaApi: CinemaApi
            get() = retrofit(CommonVars.apiUrl).create(CinemaApi::class.java)

        val tvApi: TvApi
            get() = retrofit(CommonVars.tvMain).create(TvApi::class.java)
    }

    /**
     * Points every address at domain:port (cinema, About) and tvDomain:port (TV), e.g.
     * pointAt("http://127.0.0.1", "http://127.0.0.1", "8123").
     */
    fun pointAt(domain: String, tvDomain: String, port: String) {
        with(CommonVars) {
            baseDomainNP = "$domain:$port"
            baseTVDomain = "$tvDomain:$port"
            baseDomain = baseDomainNP + ext
            apiUrl = "$baseDomain/api/v2/"
            network = "${apiUrl}network"
            addFavs = "${apiUrl}/addFavorite"
            getFullCategories = "$baseDomain/api/v2/getFullCategories"
            tvMain = "$baseTVDomain/api/"
            reply = "$apiUrl" + "reply"
            request = "$apiUrl" + "request"
            home = "${apiUrl}/home"
            join = "${apiUrl}/join"
            deleteFav = "${apiUrl}/delFavorite"
            emailLogin = "${apiUrl}/login"
            aboutJson = "$domain:$port/"
        }
        // Emptied after the addresses change, so no Retrofit built for an earlier address is
        // handed out again.
        synchronized(retrofits) {
            retrofits.clear()
        }
    }
}
