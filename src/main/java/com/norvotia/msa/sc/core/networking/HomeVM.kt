/*
 * Fetches the home rows through cinemaApi on an IO thread and publishes the outcome in onlineData,
 * which observers read as Loading, then Success or Failure. load starts the request unless rows
 * are already set, and onCleared drops a request still pending.
 */
package com.norvotia.msa.sc.core.networking

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.HomeRowObject
import com.norvotia.msa.sc.core.sharedclasses.SafeResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the home page rows once.
 */
class HomeVM(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()

    val onlineData = SafeResult<List<HomeRowObject>>()

    fun load() {
        // Only the first call fetches; later calls keep the loaded rows.
        if (onlineData.dataSetted()) return
        // Posted before the request; after a failed load dataSetted is false, so the next load
        // call fetches again.
        onlineData.loading()
        compositeDisposable.add(
            OkRetro.ApiServices.cinemaApi.home()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    onlineData.set(it)
                }, {
                    // SafeResult posts through LiveData, so setting it from this IO thread reaches
                    // observers on the main thread.
                    onlineData.error(it)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the running request, so its callbacks no longer touch onlineData once the
        // ViewModel is gone.
        compositeDisposable.clear()
    }
}
