package com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.PaginatedResponseMovies
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.makeItClean
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * Pages of movies from an API. The loads run on the paging fetch executor, so they wait for the
 * answer there; the movies come cleaned for the cards. onState hears LOADING, then DONE (Empty for an empty first page) or ERROR.
 */
class MoviesPageSource(
    private val firstPage: () -> Single<PaginatedResponseMovies>,
    private val nextPage: (Int) -> Single<PaginatedResponseMovies>,
    private val onState: (State, Throwable?) -> Unit = { _, _ -> }
) : PageKeyedDataSource<Int, Movie>() {

    /**
     * Set when the first page failed.
     */
    @Volatile
    var initialError: Throwable? = null
        private set

    @Volatile
    private var retryLoad: (() -> Unit)? = null

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Movie>) {
        report(State.LOADING, null)
        val page = try {
            firstPage().blockingGet()
        } catch (e: Throwable) {
            initialError = unwrap(e)
            retryLoad = { invalidate() }
            report(State.ERROR, initialError)
            return
        }
        report(if (page.data.isEmpty()) State.Empty else State.DONE, null)
        callback.onResult(page.data.map { it.makeItClean() }, null, nextKey(page))
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Movie>) {
        report(State.LOADING, null)
        val page = try {
            nextPage(params.key).blockingGet()
        } catch (e: Throwable) {
            retryLoad = { loadAfter(params, callback) }
            report(State.ERROR, unwrap(e))
            return
        }
        report(State.DONE, null)
        callback.onResult(page.data.map { it.makeItClean() }, nextKey(page))
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Movie>) {
        // Lists only grow forward.
    }

    /**
     * Repeats the load that failed: a failed first page makes a new source, a failed later page
     * is asked for again.
     */
    fun retry() {
        val load = retryLoad ?: return
        retryLoad = null
        Schedulers.io().scheduleDirect { load() }
    }

    private fun report(state: State, error: Throwable?) {
        // An invalidated source no longer speaks for the list.
        if (!isInvalid) onState(state, error)
    }

    // Pages go on while current_page < last_page.
    private fun nextKey(page: PaginatedResponseMovies): Int? =
        if (page.current_page < page.last_page) page.current_page + 1 else null

    // blockingGet wraps checked exceptions (IOException) in a RuntimeException.
    private fun unwrap(e: Throwable): Throwable = (e as? RuntimeException)?.cause as? IOException ?: e

    companion object {
        val config: PagedList.Config = PagedList.Config.Builder()
            .setPageSize(15)
            .setInitialLoadSizeHint(15)
            .setEnablePlaceholders(false)
            .build()
    }
}

/**
 * Makes a new MoviesPageSource each time the list starts over; newsDataSourceLiveData holds the
 * current one.
 */
class MoviesDataSourceFactory(private val newSource: () -> MoviesPageSource) : DataSource.Factory<Int, Movie>() {
    val newsDataSourceLiveData = MutableLiveData<MoviesPageSource>()

    @Volatile
    var current: MoviesPageSource? = null
        private set

    override fun create(): DataSource<Int, Movie> {
        val source = newSource()
        current = source
        newsDataSourceLiveData.postValue(source)
        return source
    }
}
