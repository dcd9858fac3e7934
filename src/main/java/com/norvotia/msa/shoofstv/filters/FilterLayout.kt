/*
 * Bar of three buttons (section, filter, sort), each of which opens a guided-step screen for one
 * kind of choice and is marked checked when the current query differs from the defaults. The bar
 * starts hidden. init installs a lambda that supplies the live query, stores the sub-categories,
 * sends a copy of the query to onChanged and then shows the bar. After each button click, refresh
 * re-reads the query to update the checked marks.
 */
package com.norvotia.msa.shoofstv.filters

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.norvotia.msa.sc.core.CommonVars
import com.norvotia.msa.sc.core.etx.hide
import com.norvotia.msa.sc.core.etx.setSafeOnClickListener
import com.norvotia.msa.sc.core.pojos.SubCategory
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.FilterType
import com.norvotia.msa.shoofstv.utilis.views.CustomRadioButtonAC

class FilterLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    var section: CustomRadioButtonAC? = null
    var filter: CustomRadioButtonAC? = null
    var sort: CustomRadioButtonAC? = null
    private var subCategories: List<SubCategory>? = null
    var onChanged: ChangesApplied? = null

    companion object {
        val defSortType: CommonVars.sortType = CommonVars.sortType.desc

        var moviesPojo: GetMoviesPojo = GetMoviesPojo(0, 0)
    }


    init {
        val r = inflate(context, R.layout.tv_filter_layout, this)


        section = r.findViewById(R.id.bySection)
        filter = r.findViewById(R.id.byFilter)
        sort = r.findViewById(R.id.bySorting)

        filter?.setIcon(R.drawable.ic_filter_list_black_24dp)
        sort?.setIcon(R.drawable.ic_sort)
        section?.setIcon(R.drawable.ic_boxes)


        // refresh runs right after the launch call, using whatever the query holds at that moment.
        filter?.setSafeOnClickListener {
            GuidedStepActivity.openActivity(context, FilterType.Filters, null, getMPojo())
            refresh()
        }

        section?.setSafeOnClickListener {
            GuidedStepActivity.openActivity(context, FilterType.Sections, subCategories, getMPojo())
            refresh()
        }

        sort?.setSafeOnClickListener {
            GuidedStepActivity.openActivity(context, FilterType.Sort, subCategories, getMPojo())
            refresh()
        }

        // The bar stays invisible until init calls show.
        hide()
    }

    /**
     * Returns null until init installs the real supplier, so every reader skips its work before
     * then.
     */
    private var getMPojo: () -> GetMoviesPojo? = { null }

    private fun setSubCategories(value: List<SubCategory>?) {
        subCategories = value
        subCategories?.let {
            getMPojo()?.apply {
                // Expects a non-empty list, because the first entry's category_id becomes the
                // query's default category.
                defaultCatId = it[0].category_id
            }
        }

    }

    fun init(subCategories_: List<SubCategory>? = null, catMoviesPojo: () -> GetMoviesPojo) {

        // The supplier must be installed before setSubCategories, which writes defaultCatId
        // through it.
        getMPojo = catMoviesPojo
        setSubCategories(subCategories_)


        if (subCategories == null) {
            section?.hide()
        }



        notifyChanges()

        show()
    }

    private fun notifyChanges() {
        getMPojo()?.apply {
            // Keeps the category only if it matches a sub-category; with sub-categories 3 and 7, a
            // query category of 7 stays 7, while 5, or a null list, sends 0.
            val catId = if (subCategories?.firstOrNull { it.category_id == this.categoryiId } != null) {
                this.categoryiId
            } else {
                0
            }
            // The listener gets a new object, not the supplier's query itself.
            onChanged?.changesApplited(
                    GetMoviesPojo(
                            categoryiId = catId,
                            defaultCatId = this.defaultCatId,
                            sortBy = this.sortBy,
                            sortType = this.sortType,
                            year = this.year,
                            genre = this.genre
                    )
            )
        }
    }


    fun refresh() {
        getMPojo()?.let {
            section?.setFinalCheckedState(it.categoryiId != it.defaultCatId)
            filter?.setFinalCheckedState(it.genre != null || it.year != null)
            // Checked unless sorting is by added date in descending order.
            sort?.setFinalCheckedState(!(it.sortBy == CommonVars.sortBy.added_date && it.sortType == defSortType))
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE

    }


    fun hasSections(hasSections: Boolean) {
        section?.visibility = if (hasSections) VISIBLE else GONE
    }
}
