/*
 * Loads genre names once per ViewModel with an RxJava call on the IO scheduler, reporting loading
 * and then set or error through the genres SafeResult, and load() returns at once if data is
 * already set.
 */
package com.norvotia.msa.sc.core.pojos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.sharedclasses.SafeResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class Genres(application: Application): AndroidViewModel(application) {
	private val compositeDisposable = CompositeDisposable()
	
	val genres = SafeResult<List<String>>()
	
	val loadedData get() = (genres.resource as? Resource.Success<List<String>>)?.data
	
	fun load() {
		if(genres.dataSetted()) return
		genres.loading()
		compositeDisposable.add(
			OkRetro.ApiServices.cinemaApi.genres()
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe({
					// Puts a fixed catch-all label at index 0 of a copy, so a three-genre response
					// is stored as four entries.
					it.toMutableList().also { gen ->
						gen.add(0, "الكل")
					}.also { genres ->
						this.genres.set(genres)
					}
						   }, {
						   this.genres.error(it)
					   })
		)
	}
	
	override fun onCleared() {
		super.onCleared()
		compositeDisposable.clear()
	}
}
