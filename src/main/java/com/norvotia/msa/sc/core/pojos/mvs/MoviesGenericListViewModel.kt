package com.norvotia.msa.sc.core.pojos.mvs

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.PaginatedResponseMovies
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.MoviesDataSourceFactory
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.MoviesPageSource
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.State
import com.norvotia.msa.sc.core.sharedclasses.Resource
import io.reactivex.Single

/**
 * A paged movie list from firstPage, then nextPage(key) while the answer has more pages.
 */
class MoviesGenericListViewModel<T>(
    private val firstPage: () -> Single<PaginatedResponseMovies>,
    private val nextPage: (Int) -> Single<PaginatedResponseMovies>
) : ViewModel() {

    private val result = MediatorLiveData<Resource<PagedList<Movie>>>()
    private var pages: LiveData<PagedList<Movie>>? = null
    private var observer: Observer<Resource<PagedList<Movie>>>? = null
    @Volatile
    private var run = 0

    /**
     * Loads from the first page again and reports to observer (replacing the previous one):
     * Loading, then Success with the list, Empty when the first page has none, or Failure (also
     * when a later page fails).
     */
    fun getResult(owner: LifecycleOwner, observer: Observer<Resource<PagedList<Movie>>>) {
        this.observer?.let { result.removeObserver(it) }
        pages?.let { result.removeSource(it) }

        val thisRun = ++run
        val factory = MoviesDataSourceFactory {
            lateinit var source: MoviesPageSource
            source = MoviesPageSource(firstPage, nextPage) { state, error ->
                // The first page's outcome is read when its list arrives; this reports later pages.
                if (state == State.ERROR && error != null && source.initialError == null && thisRun == run)
                    result.postValue(Resource.Failure(error))
            }
            source
        }
        val newPages = LivePagedListBuilder(factory, MoviesPageSource.config).build()
        pages = newPages
        result.value = Resource.Loading
        result.addSource(newPages) { list ->
            val error = (list.dataSource as? MoviesPageSource)?.initialError
            result.value = when {
                error != null -> Resource.Failure(error)
                list.isEmpty() -> Resource.Empty
                else -> Resource.Success(list)
            }
        }

        this.observer = observer
        result.observe(owner, observer)
    }
}

class MoviesGenericModelFactory(
    private val firstPage: () -> Single<PaginatedResponseMovies>,
    private val nextPage: (Int) -> Single<PaginatedResponseMovies>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return MoviesGenericListViewModel<Movie>(firstPage, nextPage) as T
    }
}
