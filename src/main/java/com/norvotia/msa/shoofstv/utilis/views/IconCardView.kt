/*
 * A leanback card for one Movie, using the rv_movie_vh layout inflated by BindableCardView. bind
 * fills the title, rate, year and watched fields and hides each one whose value is null. It loads
 * the poster with the supplied Glide RequestManager and makes a click open the movie through
 * Opener.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.norvotia.msa.sc.core.etx.hide
import com.norvotia.msa.sc.core.etx.show
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.Opener
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Only context reaches the superclass, so the one-argument constructor runs and inflates the
 * layout before glide is assigned.
 */
class IconCardView(context: Context, val glide: RequestManager) :
    BindableCardView<Movie>(context) {
    override fun getLayoutResource() = R.layout.rv_movie_vh
    public override fun bind(movie: Movie?) {

        // A null movie leaves whatever the card showed before.
        if (movie == null) {
            return;
        }
        // Each optional field follows the same pattern: non-null sets the text and shows it, null
        // hides it. So a reused card never keeps a stale value.
        movie.movie_title?.let {
            findViewById<TextView>(R.id.movie_name)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.movie_name)?.text = it
        } ?: run {
            // GONE removes the title's space, unlike INVISIBLE.
            findViewById<TextView>(R.id.movie_name)?.visibility = View.GONE

        }

        movie.movie_rate?.let {
            findViewById<TextView>(R.id.movie_rate)?.text = it
            findViewById<TextView>(R.id.movie_rate)?.visibility = View.VISIBLE

        } ?: run {
            findViewById<TextView>(R.id.movie_rate)?.visibility = View.GONE

        }

        movie.strYear?.let {
            findViewById<TextView>(R.id.movie_year)?.text = it
            // The year is shown or hidden through a ConstraintLayout Group, which switches every
            // view in the group together.
            findViewById<Group>(R.id.year_group)?.show()
        } ?: run {
            findViewById<Group>(R.id.year_group)?.hide()

        }

        movie.watchedClean?.let {
            findViewById<TextView>(R.id.movie_watched)?.text = it
            findViewById<Group>(R.id.watch_group)?.show()
        } ?: run {
            findViewById<Group>(R.id.watch_group)?.hide()

        }


        // A dark grey placeholder shows until the image loads. The loaded image is center-cropped
        // and cross-faded into movie_iv.
        glide.load(movie.fullImg())
            .transition(DrawableTransitionOptions.withCrossFade())
            .placeholder(ColorDrawable(Color.DKGRAY))
            .transform(CenterCrop())
            .into(findViewById<ImageView>(R.id.movie_iv))


        // The listener is replaced on each bind, so a click opens the movie bound last.
        setOnClickListener {
            Opener.openMovie(context, movie)
        }

    }

    /**
     * Returning false tells the framework the card draws no overlapping content, so alpha changes
     * can skip an offscreen buffer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }
}
