package com.norvotia.msa.sc.core.networking

import com.norvotia.msa.sc.core.pojos.pojos.api_objects.AboutResponse
import retrofit2.Call
import retrofit2.http.GET

/**
 * The About page data, relative to CommonVars.aboutJson.
 */
interface GithubApi {

    @GET("about.json")
    fun aboutAC(): Call<AboutResponse>
}
