/*
 * Declares the Retrofit calls for login, sign-up, the user's own info and adding or removing a
 * favourite. Each returns a Call that the caller executes or enqueues, built by
 * OkRetro.ApiServices.noCache against CommonVars.apiUrl.
 */
package com.norvotia.msa.sc.core.networking

import com.norvotia.msa.sc.core.pojos.pojos.FavResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Account and favourite calls, relative to CommonVars.apiUrl, never answered from a cache.
 */
interface NoCacheApi {

    /**
     * The fields go as an application/x-www-form-urlencoded body, not as JSON.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") name: String, @Field("password") password: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("join")
    fun join(
        @Field("username") name: String,
        @Field("password") password: String,
        @Field("email") email: String
    ): Call<ResponseBody>

    /**
     * The header map carries the login header, as in both favourite calls; the body comes back raw
     * for the caller to parse.
     */
    @GET("myInfo")
    fun myInfo(@HeaderMap header: Map<String, String>): Call<ResponseBody>

    /**
     * Both favourite calls post the movie id and decode the answer as FavResponse.
     */
    @FormUrlEncoded
    @POST("addFavorite")
    fun addTofavs(@HeaderMap header: Map<String, String>, @Field("movie_id") movieId: String): Call<FavResponse>

    @FormUrlEncoded
    @POST("delFavorite")
    fun delFav(@HeaderMap header: Map<String, String>, @Field("movie_id") movieId: String): Call<FavResponse>
}
