/*
 * Fetches one movie by token with the logged-in user's header, cleans it with
 * makeItClean(isMovieLoaded = true) on the IO thread and publishes Loading, then Success or
 * Failure, in onlineData. Unlike HomeVM, each load call fetches again, and the answer is delivered
 * on the main thread.
 */
package com.norvotia.msa.sc.core.networking

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.norvotia.msa.sc.core.CommonVars
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.makeItClean
import com.norvotia.msa.sc.core.sharedclasses.SafeResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the full movie (seasons, episodes, isFav of the logged-in user) for token.
 */
class MovieVMOpen(val token: String, activity: Activity) : ViewModel() {
    /**
     * Holds every request started by load, so onCleared can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    val onlineData = SafeResult<Movie>()

    fun load(model: Movie?) {
        // Set first, so observers see Loading before the movie or the error, including on a
        // repeated load.
        onlineData.loading()
        compositeDisposable.add(
            OkRetro.ApiServices.cinemaApi.getMovie(CommonVars.getMovie(token), LoginSingelton.getHeader())
                .subscribeOn(Schedulers.io())
                .map { it.makeItClean(isMovieLoaded = true) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onlineData.set(it)
                }, {
                    onlineData.error(it)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // After clear the pending callbacks do not run, so nothing is set on onlineData after the
        // ViewModel is gone.
        compositeDisposable.clear()
    }
}
