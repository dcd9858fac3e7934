/*
 * Hosts a chain of leanback guided-step screens for picking a movie section, a genre then a year,
 * a sort field then a sort order, a video resolution, or a retry/exit choice. The caller first
 * writes the mode and its lists into `Opener` and the companion's `getMoviesPojo`, then starts the
 * activity. `onCreate` picks the first fragment from that mode. Each fragment reads the same
 * shared state to mark the current choice. Final choices are published through `RxBus` before the
 * activity finishes. Multi-step flows write into `getMoviesPojo` and push the next step onto the
 * same fragment manager.
 */
package com.norvotia.msa.shoofstv.filters

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

import com.norvotia.msa.sc.core.CommonVars.sortBy
import com.norvotia.msa.sc.core.CommonVars.sortType
import com.norvotia.msa.sc.core.getGenres
import com.norvotia.msa.sc.core.getYears
import com.norvotia.msa.sc.core.pojos.SubCategory
import com.norvotia.msa.sc.core.pojos.VideoRes
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.sc.core.utils.SetVideoRes
import com.norvotia.msa.shoofstv.BaseActivity
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.FilterType
import com.norvotia.msa.shoofstv.utilis.Opener

import timber.log.Timber

class GuidedStepActivity : BaseActivity() {

    companion object {

        /**
         * Shared, mutable request object. Fragments read it to pre-check the current value and
         * write the user's choices into it, so it must be set by `openActivity` before any
         * fragment runs.
         */
        var getMoviesPojo: GetMoviesPojo? = null

        /**
         * The values must be stored before `startActivity`, because `onCreate` and the fragments
         * read them from static state rather than from the intent.
         */
        fun openActivity(context: Context?, type: FilterType, subCategory: List<SubCategory>? = null, pojo: GetMoviesPojo?) {
            Opener.filterType = type
            Opener.subCategory = subCategory
            getMoviesPojo = pojo
            context?.startActivity(Intent(context, GuidedStepActivity::class.java))
        }

        /**
         * Does not touch `getMoviesPojo`. `ResSelector` only needs `Opener.videoRes`, plus
         * `Opener.selectedRes` to mark the current entry.
         */
        fun showResDialog(context: Context?, ress: List<VideoRes>? = null) {
            Opener.filterType = FilterType.SelectRes
            Opener.videoRes = ress
            context?.startActivity(Intent(context, GuidedStepActivity::class.java))
        }

        private fun addAction(context: Context,
                              actions: MutableList<GuidedAction>,
                              id: Long,
                              title: String,
                              desc: String,
        ) {
            actions += GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(desc)
                .checked(false)
                .build()
        }

        /**
         * All checked actions share check set 1, so leanback treats them as one radio group where
         * selecting one unchecks the others. The flag is also set on the built action so the
         * initial state matches `checked`.
         */
        private fun addCheckedAction(
            actions: MutableList<GuidedAction>,
            context: Context,
            title: String,
            desc: String,
            checked: Boolean,
            id: Long
        ) {
            val action = GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(desc)
                .checkSetId(1)
                .checked(checked)
                .build()
            action.isChecked = checked
            actions += action
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing guided step, so adding another
        // here would stack a duplicate. For any other filter type nothing is added and the
        // activity stays empty.
        if (savedInstanceState == null) {
            when (Opener.filterType) {
                FilterType.Sections -> GuidedStepSupportFragment.add(supportFragmentManager, SectionsDialog())
                FilterType.Filters -> GuidedStepSupportFragment.add(supportFragmentManager, GenersSelector())
                FilterType.Sort -> GuidedStepSupportFragment.add(supportFragmentManager, SortByFrag())
                FilterType.Retry -> GuidedStepSupportFragment.add(supportFragmentManager, Retry())
                FilterType.SelectRes-> GuidedStepSupportFragment.add(supportFragmentManager, ResSelector())


                else ->{}
            }

        }
    }

    /**
     * Back closes the whole activity, not just the top step, so a half-finished multi-step flow
     * sends nothing on `RxBus`.
     */
    override fun onBackPressed() = finish()


    class SectionsDialog : GuidedStepSupportFragment() {
        override fun onProvideTheme(): Int = R.style.Theme_Example_Leanback_GuidedStep_First
        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("اختر احد اقسام الافلام", "", "", null)

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            // The `!!` throws if `openActivity` was called for Sections without a sub-category
            // list. Each action's id is the category id itself, which the click handler passes on.
            for (subCat in Opener.subCategory!!) {
                activity?.let {
                    addCheckedAction(
                        actions,
                        it,
                        subCat.category_name,
                        "",
                        subCat.category_id == getMoviesPojo?.categoryiId,
                        subCat.category_id.toLong()
                    )
                }
            }
        }

        override fun onGuidedActionClicked(action: GuidedAction) {
            // If no pojo was set, an empty string is sent on the bus instead of a request object.
            RxBus.send(getMoviesPojo?.copy(action.id.toInt()) ?: "")
            activity?.finish()
        }
    }

    class GenersSelector : GuidedStepSupportFragment() {

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("اختر نوع القسم", "", "", null)

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            // Action ids are list positions from `indexOf`, so duplicate genre names all get the
            // first matching index. The entry equal to the pojo's current genre starts checked.
            context?.let { ctx ->
                ctx.getGenres()?.loadedData?.let { all_geners ->
                    activity?.let { act ->
                        all_geners.forEach { genre ->
                            addCheckedAction(
                                actions,
                                act,
                                genre,
                                "",
                                genre == getMoviesPojo?.genre,
                                all_geners.indexOf(genre).toLong()
                            )
                        }
                    }
                    // Returning here skips the `finish()` below, which only runs when the context,
                    // the genre list or the activity is missing.
                    return
                }
            }
            activity?.finish()
        }


        override fun onGuidedActionClicked(action: GuidedAction?) {
            // id 0 and a missing action both map to -1, which selects no genre
            val categoryId = action?.id?.toInt().takeIf { it != 0 } ?: -1
            // The genre is looked up again by position. An out-of-range or -1 index gives null,
            // which clears the genre. For example, id 2 stores the third loaded genre.
            getMoviesPojo?.genre = context?.let { it.getGenres()?.loadedData?.getOrNull(categoryId) }
            // The flow continues to the year step instead of finishing. The updated pojo is sent
            // only once a year is chosen.
            GuidedStepSupportFragment.add(activity?.supportFragmentManager, YearSelector())
        }

    }


    class Retry : GuidedStepSupportFragment() {
        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("تعذر الاتصال بالخادم", "يرجى اعادة المحاوله", "", null)

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            addAction(requireContext(), actions, 1, "إعادة المحاوله", "")
            addAction(requireContext(), actions, 0, "خروج", "")
        }

        override fun onGuidedActionClicked(action: GuidedAction?) {
            // Only id 1 means retry. Id 0 and a null action both send the exit action.
            if (action?.id == 1L) RxBus.send(RxActions.retryVideoPlayer)
            else RxBus.send(RxActions.exitVideoPlayer)
            activity?.finish()
        }
    }

    class ResSelector : GuidedStepSupportFragment() {
        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("إختر دقة عرض الفيديو", "", "", null)

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            // Ids are positions in `Opener.videoRes`, and the entry whose name equals
            // `Opener.selectedRes` starts checked. If the list is null, the activity finishes
            // without showing choices.
            Opener.videoRes?.forEachIndexed { index, url_res ->
                addCheckedAction(actions, requireContext(), url_res.name, "", Opener.selectedRes==url_res.name, index.toLong())
                Timber.e("urlres $index ${Opener.selectedRes==url_res.name}$url_res")
            }?:run {
                activity?.finish()
            }
        }


        override fun onGuidedActionClicked(action: GuidedAction?) {
            // A null action counts as id 0. It therefore sends the name of the first resolution,
            // and `get` throws if that list is empty.
            if ((action?.id ?: 0L) < 200) {
                RxBus.send(SetVideoRes(Opener.videoRes?.get(action?.id?.toInt() ?: 0)?.name ?: ""))
            }
            activity?.finish()
        }

    }

    class YearSelector : GuidedStepSupportFragment() {

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("اختر سنة العرض", "", "", null)

        /**
         * Mirrors the genre step. Ids are first-match positions in the loaded year strings, and a
         * year is checked when it equals the pojo's year as text.
         */
        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            context?.let { ctx ->
                ctx.getYears()?.getLoadedData()?.let { all_years ->
                    activity?.let { act ->
                        all_years.forEach { year ->
                            addCheckedAction(
                                actions,
                                act,
                                year,
                                "",
                                year == getMoviesPojo?.year?.toString(),
                                all_years.indexOf(year).toLong()
                            )
                        }
                    }
                    return
                }
            }
            activity?.finish()
        }

        override fun onGuidedActionClicked(action: GuidedAction?) {
            // id 0 and a missing action both map to -1, which selects no year
            val yearId = action?.id?.toInt().takeIf { it != 0 } ?: -1
            // The picked year string is turned into an Int with `toInt`, which throws for
            // non-numeric text. An index of -1 or one outside the list stores null.
            getMoviesPojo?.year = context?.let { it.getYears()?.getLoadedData()?.getOrNull(yearId)?.toInt() }
            // This is the last step of the Filters flow, so the pojo carrying both the genre and
            // the year is published here.
            RxBus.send(getMoviesPojo ?: "")
            activity?.finish()
        }
    }

    class SortByFrag : GuidedStepSupportFragment() {

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("طريقة الترتيب", "", "", null)

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            // The first row is a disabled, info-only header with no id, so it cannot be clicked.
            // The four selectable rows use ids 0 to 3, which `index` maps back to sort fields.
            activity?.let { ctx ->
                actions.add(
                    GuidedAction.Builder(context)
                        .title("الترتيب حسب")
                        .description("")
                        .multilineDescription(true)
                        .infoOnly(true)
                        .enabled(false)
                        .build()
                )
                addCheckedAction(
                    actions,
                    ctx,
                    "تاريخ الاضافه",
                    "",
                    sortBy.added_date == getMoviesPojo?.sortBy,
                    0
                )
                addCheckedAction(actions, ctx, "السنة", "", sortBy.year == getMoviesPojo?.sortBy, 1)
                addCheckedAction(actions, ctx, "التقييم", "", sortBy.rate == getMoviesPojo?.sortBy, 2)
                addCheckedAction(
                    actions,
                    ctx,
                    "المشاهده",
                    "",
                    sortBy.watched == getMoviesPojo?.sortBy,
                    3
                )
            }
        }

        /**
         * Any id outside 1 to 3, including 0 and the -1 used for a null click, falls back to
         * `added_date`.
         */
        fun index(i: Int) = when (i) {
            1 -> sortBy.year
            2 -> sortBy.rate
            3 -> sortBy.watched
            else -> sortBy.added_date
        }

        override fun onGuidedActionClicked(action: GuidedAction?) {
            val res = action?.id?.toInt() ?: 0
            getMoviesPojo?.sortBy = index(res)
            // The pojo is not sent yet. The sort-order step that follows publishes it along with
            // the chosen order.
            GuidedStepSupportFragment.add(activity?.supportFragmentManager, SortType())
        }

    }


    class SortType : GuidedStepSupportFragment() {

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
            GuidanceStylist.Guidance("تسلسل الترتيب", "", "", null)

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            activity?.let { ctx ->
                actions.add(
                    GuidedAction.Builder(context)
                        .title("التسلسل")
                        .description("")
                        .multilineDescription(true)
                        .infoOnly(true)
                        .enabled(false)
                        .build()
                )
                addCheckedAction(actions, ctx, "تصاعدي", "", sortType.asc == getMoviesPojo?.sortType, 0)
                addCheckedAction(actions, ctx, "تنازلي", "", sortType.desc == getMoviesPojo?.sortType, 1)
            }
        }

        /**
         * Only id 1 gives descending order. Everything else, including a null click mapped to 0,
         * gives ascending.
         */
        fun index(i: Int) = when (i) {
            1 -> sortType.desc
            else -> sortType.asc
        }

        override fun onGuidedActionClicked(action: GuidedAction?) {
            val res = action?.id?.toInt() ?: 0
            getMoviesPojo?.sortType = index(res)
            // This ends the Sort flow: the pojo, now holding both the field from `SortByFrag` and
            // this order, is sent, or an empty string if it was never set.
            RxBus.send(getMoviesPojo ?: "")
            activity?.finish()
        }

    }

}
