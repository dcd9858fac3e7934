package com.norvotia.msa.shoofstv.fav_screen.generic_modelview_movies

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.State
import com.norvotia.msa.shoofstv.utilis.OnViewSelected
import com.norvotia.msa.shoofstv.utilis.views.IconCardView

/**
 * Paged movie cards for the grids and the search strip. The card opens its own movie on click;
 * focus on a card reports that movie to bgListener.
 */
class GenericReqListAdapterMovies(
    val openMovie: (Movie) -> Unit,
    val bgListener: OnViewSelected,
    val glide: RequestManager
) : PagedListAdapter<Movie, RecyclerView.ViewHolder>(MovieDiff) {

    /** Last paging state from the view model; no loading footer is drawn from it. */
    var state: State? = null
        private set

    fun setState(state: State) {
        this.state = state
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val card = IconCardView(parent.context, glide)
        // Plain ViewGroup params: the grid's layout manager turns them into its own kind.
        card.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return MovieVH(card)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val movie = getItem(position)
        val card = holder.itemView as IconCardView
        card.bind(movie)
        card.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) bgListener.onViewSelectedTick(movie)
        }
    }

    class MovieVH(card: IconCardView) : RecyclerView.ViewHolder(card)

    object MovieDiff : DiffUtil.ItemCallback<Movie>() {
        override fun areItemsTheSame(oldItem: Movie, newItem: Movie) = oldItem.movie_id == newItem.movie_id
        override fun areContentsTheSame(oldItem: Movie, newItem: Movie) = oldItem == newItem
    }
}
