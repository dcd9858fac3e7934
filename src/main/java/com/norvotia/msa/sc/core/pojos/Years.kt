/*
 * ViewModel that holds release years as strings. load skips the request once data has been set.
 * Otherwise it marks the SafeResult as loading and fetches integer years on an IO thread. On
 * success it converts them to text, puts a fixed label first and stores the list; on failure it
 * stores the error. Clearing the ViewModel drops any pending request.
 */
package com.norvotia.msa.sc.core.pojos

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.sharedclasses.SafeResult

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class Years(application: Application) : AndroidViewModel(application) {
    val years = SafeResult<List<String>>()
    private val compositeDisposable = CompositeDisposable()

    fun load() {

        if (years.dataSetted()) return
        years.loading()
        compositeDisposable.add(
            OkRetro.ApiServices.cinemaApi.years()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    { list: List<Int> ->
                        val l = list.map { it.toString() }.toMutableList()
                        l.add(0, "الكل")
                        years.set(l)
                    }
                ) { e: Throwable ->
                    years.error(e)
                })
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    fun getLoadedData():List<String>? {
        // Null unless the resource is a Success.
        return (years.resource as? Resource.Success)?.data
    }

}
