/*
 * Shows a one-row, horizontally scrolling grid of movies in one of three modes, chosen from
 * Opener.seeallData: a cinema category, the favourites list, or a tag. Category and tag modes
 * store a loader in mainFun. The loader builds a paged view model over the cinema API and pushes
 * each successful PagedList into the shared adapter. Favourites mode instead observes a separate
 * view model's list and State. Every path feeds layoutController, which switches the
 * MultiStateLayout between content, empty and error views, and loadingController, which toggles
 * the progress bar. GetMoviesPojo events posted on RxBus replace the current filter and rerun
 * mainFun.
 */
package com.norvotia.msa.shoofstv.videogrid

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.HorizontalGridView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import cn.refactor.multistatelayout.MultiStateLayout
import com.norvotia.msa.exoplayerawesome.DpToPx
import com.norvotia.msa.sc.core.getCinemaCategories
import com.norvotia.msa.sc.core.etx.fitScreen
import com.norvotia.msa.sc.core.pojos.SubCategory
import com.norvotia.msa.sc.core.pojos.mvs.getLoadedData
import com.norvotia.msa.sc.core.pojos.mvs.MoviesGenericListViewModel
import com.norvotia.msa.sc.core.pojos.mvs.MoviesGenericModelFactory
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.State
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.generic_modelview_movies.GenericListViewModel_Movies
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.generic_modelview_movies.GenericModelFactory_Movies
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.utils.GlideApp
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.BaseActivity
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.fav_screen.generic_modelview_movies.GenericReqListAdapterMovies
import com.norvotia.msa.shoofstv.filters.FilterLayout
import com.norvotia.msa.shoofstv.utilis.OnViewSelected
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.pojos.SeeALLTYPE
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData
import com.norvotia.msa.shoofstv.utilis.pojos.TAGPOJO
import io.reactivex.disposables.Disposable
import timber.log.Timber

class VideoGridExampleActivity : BaseActivity() {


    private var moviesMV: MoviesGenericListViewModel<Movie>? = null
    private var favMoviesMV: GenericListViewModel_Movies? = null
    private var moviesAdapter: GenericReqListAdapterMovies?=null
    var disposable:Disposable?=null
    /**
     * Only initCatsAdapter and initTagAdapter set this. It stays null in favourites mode, so there
     * RxBus events and the retry button reload nothing through it.
     */
    private var mainFun: (()->Unit)?=null

    /**
     * The adapter calls this when a grid item becomes selected, and the selected item is handed to
     * setNewBG.
     */
    private val bgListener = object : OnViewSelected {

        override fun onViewSelectedTick(item: Any?) {
            setNewBG(item)
        }

    }

    /**
     * The category request lambdas and the FilterLayout provider read this field each time they
     * run, so a replacement assigned in setRx changes the next request.
     */
    private var filter : GetMoviesPojo = GetMoviesPojo(0,0)

    private fun initFavs(){

        val viewModelFactory = GenericModelFactory_Movies()

        favMoviesMV = ViewModelProvider(this, viewModelFactory)[GenericListViewModel_Movies::class.java]

        // Each favourites PagedList goes straight to the adapter, while the State observer below
        // drives the overlays.
        favMoviesMV?.newsList?.observe(
            this
        ){ list ->
            moviesAdapter?.submitList(list)
        }

        favMoviesMV?.state?.observe(this, Observer { state: State ->
            loadingController(state)
            // The named state argument leaves reso null, so only the State-based checks in
            // layoutController decide the view.
            layoutController(state = state)
            moviesAdapter?.setState(state)
        })
    }

    private fun setupRv(){
        val dimen = DpToPx(300)
        val decoration = DividerItemDecoration(
            applicationContext,
            DividerItemDecoration.HORIZONTAL
        )
        // The !! throws if the drawable resource cannot be loaded, which stops setup before the
        // grid gets an adapter.
        val drawable2 = ContextCompat.getDrawable(applicationContext, R.drawable.divider_just_space_tv_h)!!
        decoration.setDrawable(drawable2)
        val decoration2 = DividerItemDecoration(
            applicationContext,
            DividerItemDecoration.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.divider_just_space_tv)!!
        decoration2.setDrawable(drawable)

        fitScreen(this, dimen, 3)
        // moviesAdapter must already be assigned, so onCreate calls this only after building the
        // adapter.
        findViewById<HorizontalGridView>(R.id.rv_sc_movieslist)?.apply {
            setNumRows(1)
            adapter = moviesAdapter
            addItemDecoration(decoration2)
            addItemDecoration(decoration)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vertical_grid)

        // The named state argument selects the State? overload, and null shows the progress bar
        // until the first result arrives.
        loadingController(state = null)

        // Without open data, the activity finishes and returns before any view model, adapter or
        // subscription is created.
        val data : SeeAllData= Opener.seeallData  ?: run {
            finish()
            return
        }


        // state 1 is the empty view, state 3 the error view
        findViewById<MultiStateLayout>(R.id.multi_state_layout_video_grid)?.setOnStateViewCreatedListener{ view: View?, state: Int ->
            when(state){
                1 -> {
                    if (data.type ==  SeeALLTYPE.OPEN_FAVS ) {
                        view?.findViewById<AppCompatImageView>(R.id.empty_state_iv)?.setImageResource(R.drawable.ic_favs_circle)
                        view?.findViewById<TextView>(R.id.empty_state_tv)?.text = getString(R.string.no_favs_yet)

                    }
                }

                3 -> {
                    // The retry button is looked up among the activity's views once the error view
                    // has been created.
                    findViewById<TextView>(R.id.retry_btn)?.setOnClickListener {
                        // Invalidating the current favourites data source makes paging load it
                        // again; mainFun adds a reload only in category and tag modes.
                        favMoviesMV?.getNewsDataSourceFactory()?.newsDataSourceLiveData?.value?.invalidate()
                        mainFun?.invoke()
                    }
                }
            }
        }


        // The adapter is built before the mode branches because the observers registered there
        // submit into it.
        moviesAdapter = GenericReqListAdapterMovies(
            openMovie = {  },
            bgListener = bgListener,
            glide = GlideApp.with(this)
        )

        if (data.type ==  SeeALLTYPE.OPEN_CAT){
            val categoryId = data.value as? Int
            val cins = applicationContext.getCinemaCategories()
            val cats = cins?.categories
            val allCats = if (cins != null && cats != null) {
                cats.getLoadedData()
            }else null

            // If the categories are not loaded or none matches, the index is -1 and the activity
            // finishes below.
            val newIndex = allCats?.indexOfFirst {
                it.category_id ==  categoryId

            } ?: -1
            if (newIndex == -1) {
                finish()
                return
            }

            // Reached only when a loaded category matched categoryId.
            filter.categoryiId = categoryId!!
            filter.defaultCatId = categoryId

            initCatsAdapter()


            val hasSubcats = if (allCats != null) {
                // Sections show only when there is more than one subcategory; a single one or none
                // gives no choice.
                (allCats[newIndex].sub_categories?.size ?: 0) > 1
            } else false

            findViewById<FilterLayout>(R.id.filterSec)?.hasSections(hasSubcats)

            if (hasSubcats){
                val sliders = allCats!![newIndex].sub_categories!!.toMutableList()
                // Prepends one extra entry built from the current category id, so the slider list
                // is one longer than the subcategory list.
                sliders.add(0, SubCategory("\u0627\u0644\u0643\u0644", filter.categoryiId, true, -1))
                // The lambda returns the filter field at call time rather than a copy taken now.
                findViewById<FilterLayout>(R.id.filterSec)?.init(sliders){filter}
            }
            findViewById<TextView>(R.id.just_title_cat_tv)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.just_title_cat_tv)?.text = getString(R.string.movies_for_cat, allCats?.get(newIndex)?.category_name)
        }else if (data.type == SeeALLTYPE.OPEN_FAVS){
            findViewById<TextView>(R.id.just_title_cat_tv)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.just_title_cat_tv)?.text = getString(R.string.favorite)
            initFavs()

        }else if (data.type ==  SeeALLTYPE.OPEN_TAG) {
            initTagAdapter(data.value as? TAGPOJO)
        }else{
            // An unknown type leaves mainFun null, but setup below still runs.
            onBackPressed()
        }

        setupRv()

        // Subscribes last, so a posted filter can only rerun a loader that is already in place.
        setRx()

    }

    override fun onDestroy() {
        // Disposing the subscription stops later RxBus events from touching this activity's views
        // after destruction.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun setRx(){
        disposable = RxBus.toObservable().subscribe(
            {
                // Events of any other type are ignored. After reloading, FilterLayout is refreshed
                // to match the new filter.
                if (it is GetMoviesPojo){
                    filter = it
                    mainFun?.invoke()
                    findViewById<FilterLayout>(R.id.filterSec)?.refresh()
                }

            }
        )
    }

    private fun initTagAdapter(payload: TAGPOJO?){
        // A missing or wrongly typed tag payload leaves the title hidden and mainFun null.
        if (payload == null)return
        findViewById<TextView>(R.id.just_title_cat_tv)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.just_title_cat_tv)?.text = payload.title


        val nextApi = "home/"+payload.tag

        mainFun = {

            val viewModelFactory = MoviesGenericModelFactory(
                {
                    // The initial load always asks for page 1, and later pages pass the key
                    // supplied by the paging source.
                    OkRetro.ApiServices.cinemaApi.getMovies(nextApi, 1)
                }, {
                    OkRetro.ApiServices.cinemaApi.getMovies(nextApi, it)
                }
            )

            moviesMV = ViewModelProvider(this, viewModelFactory).get(MoviesGenericListViewModel::class.java) as? MoviesGenericListViewModel<Movie>

            moviesMV?.getResult(this, Observer {
                layoutController(reso = it)
                loadingController(resource = it)
                when(it){

                    is Resource.Success -> {
                        moviesAdapter?.submitList(it.data)
                    }
                }
            })
        }

        mainFun?.invoke()
    }

    private fun initCatsAdapter() {
        mainFun = {

            val viewModelFactory = MoviesGenericModelFactory(
                {
                    // The first page always starts at offset 0 and asks for 15 items, with sort,
                    // category, genre and year taken from the current filter.
                    OkRetro.ApiServices.cinemaApi.getByCategory(0, 15,  1, filter.sortBy?.name, filter.sortType?.name, filter.categoryiId, filter.genre, filter.year)
                }, {
                    // Pages are numbered from 1, so key 2 requests items from offset 15.
                    OkRetro.ApiServices.cinemaApi.getByCategory((it.toInt() - 1) * 15,15,  it, filter.sortBy?.name, filter.sortType?.name, filter.categoryiId, filter.genre, filter.year)
                }
            )

            moviesMV = ViewModelProvider(this, viewModelFactory).get(MoviesGenericListViewModel::class.java) as? MoviesGenericListViewModel<Movie>

            moviesMV?.getResult(this, Observer {
                // Each Resource updates the overlays first, and only a Success replaces the
                // adapter's list.
                layoutController(reso = it)
                loadingController(resource = it)
                when(it){

                    is Resource.Success -> {
                        moviesAdapter?.submitList(it.data)
                    }
                }
            })
        }

        mainFun?.invoke()
    }

    private fun layoutController(reso: Resource<PagedList<Movie>>? = null, state: State = State.START){
        // For example, a Resource.Empty with the default START state gives no data and no error,
        // so isSuccess is null and the empty view (1) is shown. A Resource.Failure gives false,
        // which shows the error view.
        val hasData = reso  is Resource.Success || state == State.DONE
        val hasError = reso is Resource.Failure || state == State.ERROR
        val showEmptyState = reso is Resource.Empty || state == State.Empty

        var isSuccess : Boolean? = if (hasData){
            true
        }else if (hasError) {
            false
        } else null

        Timber.e("xxx $state $isSuccess $showEmptyState $reso")

        // 0 = content, 1 = empty, 3 = error
        findViewById<MultiStateLayout>(R.id.multi_state_layout_video_grid)?.setState(when(isSuccess ){
            // Data takes precedence over error, and either one takes precedence over the empty
            // flag. Loading or START with no flags falls back to content.
            true -> 0
            false -> 3
            else -> if (showEmptyState ) 1 else 0
        })
    }



    private fun loadingController(resource: Resource<*>? = null){

        // Any status other than Loading or null hides the bar, including Empty and Failure.
        findViewById<View>(R.id.progressBar2)?.visibility = if (resource is Resource.Loading || resource == null) View.VISIBLE else View.GONE
    }

    private fun loadingController(state: State? = null){

        // Mirrors the Resource overload for the favourites State stream: LOADING or null shows the
        // bar, and every other state hides it.
        findViewById<View>(R.id.progressBar2)?.visibility = if (state == State.LOADING || state == null) View.VISIBLE else View.GONE
    }

}
