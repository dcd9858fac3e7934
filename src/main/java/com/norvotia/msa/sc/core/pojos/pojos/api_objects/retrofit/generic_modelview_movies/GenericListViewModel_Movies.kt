/*
 * Pages the logged-in user's favourites through MoviesPageSource, asking cinemaApi.favorites for
 * page 1 and then for each next key, and mirrors the source's load states into state. The factory
 * makes a fresh source whenever the paged list is invalidated, so invalidating the current source
 * fetches again from page 1.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.generic_modelview_movies

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.MoviesDataSourceFactory
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.MoviesPageSource
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.State

/**
 * The logged-in user's favourites, paged (pages count from 1).
 */
class GenericListViewModel_Movies : ViewModel() {

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    /**
     * The header is read at each page request, so a change of login takes effect at the next load.
     */
    private val newsDataSourceFactory = MoviesDataSourceFactory {
        // The source reports from the paging fetch thread, which is why the state is posted rather
        // than set.
        MoviesPageSource(
            { OkRetro.ApiServices.cinemaApi.favorites(LoginSingelton.getHeader(), 1) },
            { OkRetro.ApiServices.cinemaApi.favorites(LoginSingelton.getHeader(), it) }
        ) { state, _ ->
            _state.postValue(state)
        }
    }

    /**
     * Built once; LiveData from LivePagedListBuilder starts the first load only when it gains an
     * active observer.
     */
    val newsList: LiveData<PagedList<Movie>> =
        LivePagedListBuilder(newsDataSourceFactory, MoviesPageSource.config).build()

    /**
     * Invalidating its current source (newsDataSourceLiveData) loads the favourites again.
     */
    fun getNewsDataSourceFactory(): MoviesDataSourceFactory = newsDataSourceFactory
}
