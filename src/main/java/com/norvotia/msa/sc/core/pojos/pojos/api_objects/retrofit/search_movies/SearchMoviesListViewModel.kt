package com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.search_movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.PaginatedResponseMovies
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.MoviesDataSourceFactory
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.MoviesPageSource
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.State
import io.reactivex.Single

/**
 * Search results, paged. Nothing is asked for until reload() brings a keyword; until then (and
 * for an empty keyword) the list is empty and the state START.
 */
class SearchMoviesListViewModel(private val filterProvider: () -> GetMoviesPojo) : ViewModel() {

    private val _state = MutableLiveData(State.START)
    val state: LiveData<State> = _state

    // The filter of the running search, taken at reload().
    @Volatile
    private var query: GetMoviesPojo? = null

    private val dataSourceFactory = MoviesDataSourceFactory {
        val q = query
        val keyword = q?.keyword
        if (q == null || keyword.isNullOrEmpty()) {
            MoviesPageSource({ Single.just(PaginatedResponseMovies()) }, { Single.just(PaginatedResponseMovies()) }) { _, _ ->
                _state.postValue(State.START)
            }
        } else {
            MoviesPageSource({ search(q, keyword, 1) }, { search(q, keyword, it) }) { state, _ ->
                _state.postValue(state)
            }
        }
    }

    val newsList: LiveData<PagedList<Movie>> =
        LivePagedListBuilder(dataSourceFactory, MoviesPageSource.config).build()

    private fun search(q: GetMoviesPojo, keyword: String, page: Int): Single<PaginatedResponseMovies> =
        OkRetro.ApiServices.cinemaApi.search(
            keyword,
            page,
            q.categoryiId.takeIf { it > 0 },
            q.sortBy?.name,
            q.sortType?.name,
            q.genre,
            q.year
        )

    /**
     * Repeats the load that failed.
     */
    fun retry() {
        dataSourceFactory.current?.retry()
    }

    /**
     * Starts a new search with the provider's current filter.
     */
    fun reload() {
        query = filterProvider().copy()
        dataSourceFactory.current?.invalidate()
    }
}
