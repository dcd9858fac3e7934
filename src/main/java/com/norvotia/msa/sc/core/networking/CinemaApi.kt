/*
 * A Retrofit interface for the cinema server's GET endpoints; Retrofit builds the implementation.
 * Lists, filter values and paged movie results come back as RxJava Observable or Single, which
 * send the request only when subscribed. network() returns a plain Call that
 * AppContent.checkInside enqueues. favorites and getMovie take a header map, such as
 * LoginSingelton.getHeader(), which is empty when logged out.
 */
package com.norvotia.msa.sc.core.networking

import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.IsInside
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.HomeRowObject
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.PaginatedResponseMovies
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The cinema API, relative to CommonVars.apiUrl.
 */
interface CinemaApi {

    /**
     * Each of these Observables sends one request per subscription and emits one list.
     */
    @GET("getFullCategories")
    fun getFullCategories(): Observable<List<Category>>

    @GET("genres")
    fun genres(): Observable<List<String>>

    @GET("years")
    fun years(): Observable<List<Int>>

    /**
     * Returns the home screen rows.
     */
    @GET("home")
    fun home(): Observable<List<HomeRowObject>>

    /**
     * path is "home/<tag>"; pages count from 1.
     */
    @GET("{path}")
    fun getMovies(@Path(value = "path", encoded = true) path: String, @Query("page") page: Int): Single<PaginatedResponseMovies>

    /**
     * Pages count from 1; the answer's current_page is offset / limit + 1.
     */
    @GET("getByCategory")
    fun getByCategory(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("sortBy") sortBy: String?,
        @Query("sortType") sortType: String?,
        @Query("category_id") categoryId: Int,
        @Query("genre") genre: String?,
        @Query("year") year: Int?
    ): Single<PaginatedResponseMovies>

    @GET("search")
    fun search(
        @Query("keyword") keyword: String?,
        @Query("page") page: Int,
        @Query("category_id") categoryId: Int?,
        @Query("sortBy") sortBy: String?,
        @Query("sortType") sortType: String?,
        @Query("genre") genre: String?,
        @Query("year") year: Int?
    ): Single<PaginatedResponseMovies>

    /**
     * Each map entry becomes a request header; an empty map adds none.
     */
    @GET("favorites")
    fun favorites(@HeaderMap header: Map<String, String>, @Query("page") page: Int): Single<PaginatedResponseMovies>

    /**
     * url is CommonVars.getMovie(token).
     */
    @GET
    fun getMovie(@Url url: String, @HeaderMap header: Map<String, String>): Single<Movie>

    /**
     * A Call, not an Rx type: it does nothing until enqueue or execute is called on it.
     */
    @GET("network")
    fun network(): Call<IsInside>
}
