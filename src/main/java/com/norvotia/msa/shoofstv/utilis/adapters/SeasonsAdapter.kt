/*
 * Keeps one mixed list of season titles and episode wrappers behind a RecyclerView adapter that it
 * owns and exposes through getAdapter. The screen fills the list with setSeasonsOrEpisodes, then
 * patches single rows with updateEpisode and moves the highlight with setSelectedEID. Both of
 * those find rows by episode seriesId. Episode clicks are not handled here but are sent on RxBus
 * as PlayEpisode.
 */
package com.norvotia.msa.shoofstv.utilis.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvotia.msa.sc.core.etx.EpisodeWrapper
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.utils.RxActionModel
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.views.EpisodeVH
import com.norvotia.msa.shoofstv.utilis.views.TitleVH

/**
 * Season list of a series: String items are season headers, EpisodeWrapper items are episode rows
 * with their play progress. A click on an episode row asks the screen to play it over RxBus.
 */
class SeasonsAdapter(val model: Movie?) {

    private val items = ArrayList<Any>()
    /**
     * seriesId of the highlighted episode; null until setSelectedEID is first called.
     */
    private var selectedEID: Long? = null

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        // Any non-wrapper item, not only a String, gets the title type, and a non-String title
        // binds as null.
        override fun getItemViewType(position: Int): Int =
            if (items[position] is EpisodeWrapper) TYPE_EPISODE else TYPE_TITLE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_EPISODE)
                EpisodeVH(inflater.inflate(R.layout.episode_vh, parent, false))
            else
                TitleVH(inflater.inflate(R.layout.title_vh, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (holder is TitleVH) {
                holder.bind(item as? String, isPlaying = false)
            } else if (holder is EpisodeVH && item is EpisodeWrapper) {
                bindEpisode(holder.itemView, item.episode)
            }
        }
    }

    private fun bindEpisode(view: View, episode: Episode) {
        view.findViewById<TextView>(R.id.episode_title)?.text = episode.seriesTitle

        val total = episode.playTimeData.totalTime
        view.findViewById<ProgressBar>(R.id.episode_progress)?.apply {
            // Without a positive total there is no percentage, so the bar is hidden rather than
            // dividing by zero.
            if (total > 0) {
                max = 100
                // Percent watched, rounded down: a lastPosition of 90000 against a total of
                // 3600000 gives 2.
                progress = (episode.playTimeData.lastPosition * 100 / total).toInt()
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // Selected and activated both follow the highlighted id, so either state can drive the
        // row's styling.
        val selected = episode.seriesId == selectedEID
        view.isSelected = selected
        view.isActivated = selected

        view.setOnClickListener {
            // The click reaches whatever listens on RxBus for PlayEpisode; this adapter keeps no
            // click callback.
            RxBus.send(RxActionModel(RxActions.PlayEpisode, episode))
        }
    }

    fun getAdapter(): RecyclerView.Adapter<*> = adapter

    fun setSeasonsOrEpisodes(list: ArrayList<Any>) {
        items.clear()
        items.addAll(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the row of the episode with the same seriesId; the row keeps its season number.
     */
    fun updateEpisode(ep: Episode) {
        val pos = getPosById(ep.seriesId)
        // Episodes with no matching row are ignored.
        if (pos == -1) return
        val old = items[pos] as EpisodeWrapper
        // The incoming episode is modified in place to take the old row's season, and the old
        // wrapper's extra is carried over.
        ep.series_season = old.episode.series_season
        items[pos] = EpisodeWrapper(ep, old.extra)
        adapter.notifyItemChanged(pos)
    }

    fun setSelectedEID(id: Long) {
        // The old row is found before the id changes so it can be redrawn without its highlight.
        // The new row is redrawn only when it differs: an old and a new row both at position 3
        // give a single refresh.
        val oldPos = selectedEID?.let { getPosById(it) } ?: -1
        selectedEID = id
        if (oldPos != -1) adapter.notifyItemChanged(oldPos)
        val newPos = getPosById(id)
        if (newPos != -1 && newPos != oldPos) adapter.notifyItemChanged(newPos)
    }

    /**
     * First episode row with this seriesId, or -1; title rows never match.
     */
    fun getPosById(id: Long): Int =
        items.indexOfFirst { it is EpisodeWrapper && it.episode.seriesId == id }

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_EPISODE = 1
    }
}
