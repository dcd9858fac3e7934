/*
 * Toggles a movie's favorite state on the server for a logged-in user and reports the result three
 * ways: the callback gets the new flag (1 added, 0 removed), a toast shows the outcome, and an
 * updateFavs event carrying the updated movie goes out on RxBus. check is the entry point and
 * routes to remove or addToFavs, each of which enqueues an asynchronous request with the login
 * header and the movie id as a string. Nothing is sent when the model is null, and every toast is
 * skipped when the context is null.
 */
package com.norvotia.msa.sc.core.utils

import android.content.Context

import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.etx.showToast
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.pojos.FavResponse
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie

import kotlinx.serialization.json.Json

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class FavoriteManager {
    /**
     * isFav is the current state, so true means remove; without a login no request is made and the
     * login screen opens instead.
     */
    fun check(context: Context?, isFav: Boolean, model: Movie?, callback: (Int) -> Unit) {
        if (LoginSingelton.isLoggedIn()) {
            if (isFav) {
                remove(context, model, callback)
            } else {
                addToFavs(context, model, callback)
            }
        } else {
            LoginSingelton.openLogin(context)
        }
    }

    fun remove(context: Context?, model: Movie?, callback: (Int) -> Unit) {
        if (model == null)
            return;
        // The response arrives later in the Callback, so remove returns before any state changes.
        OkRetro.ApiServices.noCache.delFav(
            LoginSingelton.getHeader(),
            model.movie_id.toString()
        )
            .enqueue(object : Callback<FavResponse> {
                override fun onFailure(call: Call<FavResponse>, t: Throwable) {
                    context?.showToast(R.string.connection_error)
                }

                override fun onResponse(
                    call: Call<FavResponse>,
                    response: Response<FavResponse>
                ) {
                    if (response.isSuccessful) {
                        // Only a successful response updates state: the movie with isFav 0 is
                        // broadcast before the callback hears 0.
                        manageUserState(model.copy(isFav = 0))
                        callback(0)
                        context?.showToast(R.string.removed_from_fav)
                    } else {
                        // The message comes in the error body; falls back to connection_error when
                        // no message is available.
                        context?.apply {
                            // The !! throws when there is no error body; runCatching turns that,
                            // or a body that does not decode as a FavResponse, into null.
                            showToast(
                                runCatching { Json.decodeFromString(FavResponse.serializer(), response.errorBody()!!.string()).message }.getOrNull()
                                    ?: context.getString(R.string.connection_error)
                            )
                        }
                    }
                }

            })
    }

    fun addToFavs(context: Context?, model: Movie?, callback: (Int) -> Unit) {


        if (model == null)
            return

        OkRetro.ApiServices.noCache.addTofavs(
            LoginSingelton.getHeader(),
            model.movie_id.toString()
        )
            .enqueue(object : Callback<FavResponse> {
                override fun onFailure(call: Call<FavResponse>, t: Throwable) {
                    // A failed add still reports 0 to the callback, the not-favorite value.
                    callback(0)
                    Timber.e("favMan onFailure $t ${t.localizedMessage ?: "Unknown"}")
                    context?.showToast(R.string.connection_error)
                }

                override fun onResponse(
                    call: Call<FavResponse>,
                    response: Response<FavResponse>
                ) {
                    Timber.e("favMan onresp ")
                    if (response.isSuccessful) {
                        manageUserState(model.copy(isFav = 1))
                        callback(1)
                        context?.showToast(R.string.added_to_fav)
                    } else {
                        // the error body can only be read once
                        var errorText: String? = null
                        try {
                            errorText = response.errorBody()?.string()
                            val fresp =
                                Json.decodeFromString(
                                    FavResponse.serializer(),
                                    errorText ?: ""
                                )
                            context?.apply {
                                showToast(
                                    fresp.message ?: context.getString(R.string.connection_error)
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            context?.showToast(errorText ?: context.getString(R.string.connection_error))
                        }
                    }
                }

            })

    }

    /**
     * The model field is a non-null Any, so a null movie is replaced by an empty string.
     */
    fun manageUserState(m: Movie?) {
        RxBus.send(RxActionModel(RxActions.updateFavs, m ?: ""))
    }

}
