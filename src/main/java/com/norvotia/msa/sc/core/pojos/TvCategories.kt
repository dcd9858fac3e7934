/*
 * Fetches TV sections once per ViewModel through a Retrofit enqueue callback and reports loading,
 * then set or error, through the categories SafeResult.
 */
package com.norvotia.msa.sc.core.pojos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.TvSections
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.tTvMain
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.sharedclasses.SafeResult

class TvCategories(application: Application): AndroidViewModel(application) {
	val categories = SafeResult<List<TvSections>>()
	
	val loadedData get() = (categories.resource as? Resource.Success<List<TvSections>>)?.data
	
	fun load() {
		if(categories.dataSetted()) return
		categories.loading()
		
		OkRetro.ApiServices.tvApi.getTvCategories().enqueue(object : retrofit2.Callback<tTvMain> {
			override fun onFailure(call: retrofit2.Call<tTvMain>, t: Throwable) {
				// Wraps the transport failure in a new Throwable whose cause is t.
				categories.error(Throwable(t))
			}
			
			override fun onResponse(call: retrofit2.Call<tTvMain>, response: retrofit2.Response<tTvMain>) {
				// A missing body or a null sections list is reported as an error with the message
				// Loading error., so set is only called with a non-null list.
				response.body()?.sections?.also { categories.set(it) } ?: categories.error(Throwable("Loading error."))
			}
		})
	}
}
