/*
 * Live TV browse screen: the activity hosts a nested browse fragment that turns every emission of
 * the TV sections LiveData into one row of channel cards per section. Clicking a channel while
 * subscribed stores it for the player and starts PlayerActivity.
 */
package com.norvotia.msa.shoofstv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener

import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Channel
import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.views.ChannelPresenter
import com.norvotia.msa.shoofstv.utilis.views.player.PlayerActivity

/**
 * Live TV: one row of channels per TV section; a channel plays only while subscribed.
 */
class TvMainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TvFragment()).commit()
    }

    /**
     * A nested, not inner, class, so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    class TvFragment : BrowseSupportFragment() {
        private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            title = getString(R.string.live_tv)
            adapter = rowsAdapter
            onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
                if (item is Channel && Opener.isSubscriped()) {
                    // Non-channel items and clicks while unsubscribed do nothing. The model is
                    // cleared so that the player sees only this channel, not a movie left from an
                    // earlier screen.
                    IntentStore.playable = item
                    IntentStore.model = null
                    startActivity(Intent(requireContext(), PlayerActivity::class.java))
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val tvCats = (requireContext().applicationContext as AppContent).getAppModules.tvCats
            tvCats.categories.observe(viewLifecycleOwner) {
                if (it is Resource.Failure)
                    Toast.makeText(requireContext(), R.string.connection_error, Toast.LENGTH_LONG).show()
                // Rows are rebuilt on each emission, a failure included; a failure still draws
                // whatever loadedData then holds.
                rowsAdapter.clear()
                val presenter = ChannelPresenter(requireContext())
                tvCats.loadedData?.forEach { section ->
                    val channels = ArrayObjectAdapter(presenter)
                    channels.addAll(0, section.channels)
                    // The section id doubles as the header id, so each row is keyed by its
                    // section.
                    rowsAdapter.add(ListRow(HeaderItem(section.section_id.toLong(), section.section_name), channels))
                }
            }
        }
    }
}
