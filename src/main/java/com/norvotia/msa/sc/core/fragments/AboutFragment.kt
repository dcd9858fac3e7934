/*
 * Fills an about screen from one network request. about() puts the state layout into loading, then
 * enqueues an AboutResponse request. A usable body fills the logo, comment, credits and header,
 * plus a three-column grid of social network items. A network failure, an unsuccessful status or a
 * null body switches to the error state, and its retry button, wired in BaseFragment, calls
 * about() again.
 */
package com.norvotia.msa.sc.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.refactor.multistatelayout.MultiStateLayout
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.networking.OkRetro
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.AboutResponse
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.SocialNetworksItem
import com.norvotia.msa.sc.core.sharedclasses.views.ImageVH
import com.norvotia.msa.sc.core.utils.OpenerCore
import com.norvotia.msa.sc.core.utils.adapters.CRUDGenericAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlin.Triple
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutFragment : BaseFragment() {

    /**
     * These lookups give null when no view exists, before onCreateView and after onDestroyView.
     */
    override fun toolbarContiner() = view?.findViewById<View>(R.id.a_toolbar_container)
    /**
     * The layout returned here is the one BaseFragment's showLoading, showContent and showError
     * switch between states.
     */
    override fun multiState() = view?.findViewById<MultiStateLayout>(R.id.multi_state_layout_about)
    override fun hasActionBar() = true
    override fun onRetryClicked() {
        about()
    }
    /**
     * The first load starts here, after onViewCreated has run, so the retry listener is already
     * registered on the state layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        about()
    }

    /**
     * Each call sends a new request and builds a new adapter, which replaces the grid's previous
     * one instead of adding to it.
     */
    private fun about() {
        showLoading()
        OkRetro.ApiServices.github.aboutAC().enqueue(object : Callback<AboutResponse> {
            override fun onFailure(call: Call<AboutResponse>, t: Throwable) {
                showError()
            }

            override fun onResponse(call: Call<AboutResponse>, response: Response<AboutResponse>) {
                // The callback can arrive after the fragment has left its activity or lost its view.
                // Without this return, requireActivity and view!! below would throw.
                if(activity==null || view==null) return
                showContent()

                // A success status with no body is handled the same way as a failed status.
                if (!response.isSuccessful || response.body() == null) {
                    showError()
                    return
                }

                // The assertion holds because the check above returns on a null body.
                val resn = response.body()!!

                // Glide ties this load to the activity's lifecycle, and ALL caches both the source
                // image and the resized image on disk.
                Glide.with(requireActivity()).load(resn.logoDark).fitCenter().diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(view!!.findViewById<ImageView>(R.id.applogo))

                view!!.findViewById<TextView>(R.id.comment)?.text = resn.comment
                // Each credit is followed by a newline, so ["A", "B"] becomes "A\nB\n"; a null
                // list leaves the view empty.
                view!!.findViewById<TextView>(R.id.credits)?.text =
                    resn.credits?.joinToString("") { "$it\n" }
                view!!.findViewById<TextView>(R.id.about_header)?.text =
                    resn.header ?: "Designed and Developed by)"


                // Every item uses the iv_vh layout and an ImageVH holder; the update, refresh and
                // comparison overrides do nothing or return fixed values.
                val adapter = object : CRUDGenericAdapter<SocialNetworksItem>() {
                    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                        return ImageVH(view)
                    }

                    override fun onBind(holder: RecyclerView.ViewHolder, position: Int) {
                        val item = listItems[position]
                        val vn = (holder as ImageVH)
                        vn.bind(item)
                        // The target chooses the opener: "fb", "link" and "email" each pass
                        // linkAnd to a different OpenerCore method, and any other target makes the
                        // click do nothing.
                        vn.view.setOnClickListener {
                            if(item.target=="fb")
                                OpenerCore.openFacebookApp(activity, item.linkAnd)

                            else if(item.target=="link")
                                OpenerCore.openWebsite(activity, item.linkAnd)

                            else if(item.target=="email")
                                OpenerCore.openEmail(activity, item.linkAnd)
                        }
                    }

                    override fun updateCRUD(newListNnull: ArrayList<SocialNetworksItem>) {}

                    override fun smartRefresh(loadingCases: LoadingCases, position: Int, rangeArray: Array<Int>) {}

                    override fun getLayoutId(position: Int, obj: SocialNetworksItem): Int {
                        return R.layout.iv_vh
                    }

                    override fun ArrayList<SocialNetworksItem>.isTitleExists(item: String)  = true

                    override fun ArrayList<Triple<SocialNetworksItem, LoadingCases, Int>>.isContentEqual(item: SocialNetworksItem)  = 0

                    override fun ArrayList<Triple<SocialNetworksItem, LoadingCases, Int>>.titleExists(item: String)  = 0

                }
                // A null socialNetworks list leaves the grid empty.
                resn.socialNetworks?.forEach { adapter.addItem(it) }
                adapter.notifyDataSetChanged()

                // With three columns, six items fill two rows.
                view!!.findViewById<RecyclerView>(R.id.social_nets)?.layoutManager = GridLayoutManager(activity, 3)
                view!!.findViewById<RecyclerView>(R.id.social_nets)?.adapter = adapter
            }

        })
    }

    /**
     * The view is inflated without attaching it to the container, because the fragment manager
     * attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.about, container, false)

    }
}
