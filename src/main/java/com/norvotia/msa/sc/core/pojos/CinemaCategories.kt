/*
 * Loads cinema categories once per ViewModel through an RxJava call on the IO scheduler and
 * publishes the outcome through categories, a SafeResult marked loading before the request and
 * then set or errored. loadedData yields the list only while the resource is a Success, otherwise
 * null, and onCleared disposes the pending request.
 */
package com.norvotia.msa.sc.core.pojos

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.sharedclasses.SafeResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CinemaCategories(application: Application): AndroidViewModel(application) {
	private val compositeDisposable = CompositeDisposable()
	
	val categories = SafeResult<List<Category>>()
	
	val loadedData get() = (categories.resource as? Resource.Success<List<Category>>)?.data
	
	fun load() {
		if(categories.dataSetted()) {
			Log.e("hhh","data setted true")
			return
		}
		else {
			Log.e("hhh","data setted false")
		}
		categories.loading()
		compositeDisposable.add(
			OkRetro.ApiServices.cinemaApi.getFullCategories()
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe({
					// Copies the response, inserts a fixed entry with id -1 at index 0, then gives
					// each category, including that entry, a CategoryFilter holding its own
					// category_id before storing the list.
					it.toMutableList().also { cincat ->
						cincat.add(0, Category("الرئيسية", -1, null, null))
					}.also { cincat ->
						cincat.map { category -> category.filter = CategoryFilter(null, null, category.category_id) }
					}.also { cincat ->
						categories.set(cincat)
					}
						   }, {
						   categories.error(it)
					   })
		)
	}
	
	override fun onCleared() {
		super.onCleared()
		compositeDisposable.clear()
	}
}
