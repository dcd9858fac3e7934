/*
 * Builds the leanback home browse screen from two app-wide LiveData sources, home rows and cinema
 * categories, and rebuilds every row whenever either one emits. One presenter selector draws all
 * cards by item type. One persistent "more" row is re-added at the end of each rebuild, so RxBus
 * events can scroll to it or refresh its cards in place. Clicks route by item type to the details,
 * grid or About screens, and focus on a movie repaints the activity background.
 */
package com.norvotia.msa.shoofstv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector

import com.bumptech.glide.Glide

import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.mvs.getLoadedData
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.pojos.MoreCardPojo
import com.norvotia.msa.shoofstv.utilis.pojos.SeeALLTYPE
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData
import com.norvotia.msa.shoofstv.utilis.pojos.TAGPOJO
import com.norvotia.msa.shoofstv.utilis.views.IconCardView
import com.norvotia.msa.shoofstv.utilis.views.SeeAllPresenter
import com.norvotia.msa.shoofstv.utilis.views.SingleLineCardPresenter
import com.norvotia.msa.shoofstv.utilis.views.UserCardPresenter
import com.norvotia.msa.shoofstv.videogrid.VideoGridExampleActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * Home screen: one row per home row (movies, then a see-all card), the cinema categories and the
 * "more" row (About and, when logged in, the user card). The title view is CustomTitleView, set
 * by the theme's browseTitleViewLayout.
 */
class MainFragment : BrowseSupportFragment() {

    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    private lateinit var selector: HomePresenterSelector
    private lateinit var moreItems: ArrayObjectAdapter
    private lateinit var moreRow: ListRow
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The selector needs a context, so it is made here rather than at construction; every
        // row's item adapter shares it.
        selector = HomePresenterSelector(requireContext())
        moreItems = ArrayObjectAdapter(selector)
        // The more row is made once and kept: buildRows re-adds this same object, so indexOf finds
        // it and fillMore updates its cards without a rebuild.
        moreRow = ListRow(HeaderItem("المزيد"), moreItems)
        adapter = rowsAdapter
        setOnSearchClickedListener { startActivity(Intent(requireContext(), SearchActivity::class.java)) }
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ -> open(item) }
        // Selection passes any item to setNewBG, which changes the background only for movies, and
        // only when the host is a BaseActivity.
        onItemViewSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
            (activity as? BaseActivity)?.setNewBG(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val modules = (requireContext().applicationContext as AppContent).getAppModules
        // Both loads rebuild the rows; a failure (of either, CoreAppMain reports both here) shows a toast.
        modules.moviesForAll.moviesList.observe(viewLifecycleOwner) {
            if (it is Resource.Failure)
                Toast.makeText(requireContext(), R.string.connection_error, Toast.LENGTH_LONG).show()
            buildRows()
        }
        modules.cinemaCategories.categories.observe(viewLifecycleOwner) { buildRows() }
        // Subscribed per view and disposed in onDestroyView, so a recreated view never holds two
        // subscriptions or one that touches a dead view.
        disposable = RxBus.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe({
            when (it) {
                // indexOf gives -1 before the first build has added the row, so the scroll is
                // skipped then.
                RxActions.scrollToMoreSec -> rowsAdapter.indexOf(moreRow).takeIf { i -> i >= 0 }?.let { i -> setSelectedPosition(i) }
                RxActions.LoginStatusChanged -> fillMore()
            }
        }, { Timber.e(it) })
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun buildRows() {
        val modules = (requireContext().applicationContext as AppContent).getAppModules
        // Everything is rebuilt from scratch; with neither source loaded, only the more row
        // remains.
        rowsAdapter.clear()
        val homeRows = modules.moviesForAll.moviesList.getLoadedData()
        homeRows?.forEach { row ->
            val items = ArrayObjectAdapter(selector)
            items.addAll(0, row.data.data)
            // A row with a tag ends with a see-all card that opens the grid for that tag; rows
            // without one get no such card.
            row.tag?.let { items.add(SeeAllData(SeeALLTYPE.OPEN_TAG, TAGPOJO(it, row.title))) }
            rowsAdapter.add(ListRow(HeaderItem(row.title ?: ""), items))
        }
        // The first category (id -1) stands for this home screen itself, so it gets no card.
        modules.cinemaCategories.loadedData?.filter { it.category_id != -1 }?.takeIf { it.isNotEmpty() }?.let { cats ->
            val items = ArrayObjectAdapter(selector)
            items.addAll(0, cats)
            rowsAdapter.add(ListRow(HeaderItem("الأقسام"), items))
        }
        // fillMore runs before the row is re-added, so its cards match the current login state.
        fillMore()
        rowsAdapter.add(moreRow)
    }

    private fun fillMore() {
        // Cleared first so that repeated calls, on each rebuild and each login change, never
        // duplicate cards; the About card always comes first, and the user card follows only when
        // logged in.
        moreItems.clear()
        moreItems.add(MoreCardPojo("حول التطبيق", ContextCompat.getColor(requireContext(), R.color.colorAccent)))
        if (LoginSingelton.isLoggedIn())
            moreItems.add(MoreCardPojo("", ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark),
                LoginSingelton.getUserName(), isUser = true))
    }

    private fun open(item: Any?) {
        val ctx = requireContext()
        // Movies open the details screen and see-all cards open the grid as they are; a category
        // becomes an OPEN_CAT grid request with its id. The user card does nothing on click, and
        // other items are ignored.
        when (item) {
            is Movie -> Opener.openMovie(ctx, item)
            is SeeAllData -> openGrid(item)
            is Category -> openGrid(SeeAllData(SeeALLTYPE.OPEN_CAT, item.category_id))
            is MoreCardPojo -> if (!item.isUser) startActivity(Intent(ctx, AboutActivity::class.java))
        }
    }

    private fun openGrid(data: SeeAllData) {
        // The grid screen reads its request from this shared field, so it must be set before the
        // activity starts.
        Opener.seeallData = data
        startActivity(Intent(requireContext(), VideoGridExampleActivity::class.java))
    }

    /**
     * Movies as IconCardViews, see-all items, the "more" cards, and categories as single-line cards.
     */
    private class HomePresenterSelector(context: Context) : PresenterSelector() {
        private val movie = MoviePresenter()
        private val seeAll = SeeAllPresenter()
        private val user = UserCardPresenter()
        private val singleLine = SingleLineCardPresenter(context)

        /**
         * Categories, the About card and any unknown item all fall back to the single-line card.
         */
        override fun getPresenter(item: Any?): Presenter = when (item) {
            is Movie -> movie
            is SeeAllData -> seeAll
            is MoreCardPojo -> if (item.isUser) user else singleLine
            else -> singleLine
        }

        /**
         * Must include every presenter that getPresenter can return.
         */
        override fun getPresenters(): Array<Presenter> = arrayOf(movie, seeAll, user, singleLine)
    }

    private class MoviePresenter : Presenter() {
        /**
         * Each card loads its poster through a Glide manager bound to the parent's context.
         */
        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
            ViewHolder(IconCardView(parent.context, Glide.with(parent.context)))

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
            (viewHolder.view as IconCardView).bind(item as Movie)
        }

        override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
    }
}
