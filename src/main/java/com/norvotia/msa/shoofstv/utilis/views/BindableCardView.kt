/*
 * A base class for leanback cards that inflate their own layout. Each constructor calls
 * initLayout, which inflates the layout a subclass names through getLayoutResource into the card
 * itself. It then styles the movie_name and movie_iv views if the layout has them, and makes the
 * card focusable. Subclasses fill the inflated views in bind.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseCardView

import com.norvotia.msa.exoplayerawesome.DpToPx
import com.norvotia.msa.shoofstv.R

abstract class BindableCardView<T> : BaseCardView {
    constructor(context: Context) : super(context) {
        initLayout()

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initLayout()
    }

    /**
     * This runs from the superclass constructor path, before any subclass property initializers.
     * So getLayoutResource must not read subclass fields.
     */
    fun initLayout() {
        val inflater = LayoutInflater.from(getContext());
        val rootView = inflater.inflate(getLayoutResource(), this);
        // Each view lookup is null-checked, so layouts without movie_name or movie_iv still work.
        val cardName = rootView.findViewById<TextView>(R.id.movie_name)
        if (cardName != null) {
            cardName.setBackgroundColor(Color.parseColor("#DA000000"));
        }
        val movieImg = rootView.findViewById<ImageView>(R.id.movie_iv)
        if (null != movieImg) {
            // The cast needs movie_iv's parent to be a ConstraintLayout; any other parent throws
            // ClassCastException.
            val layoutParams = movieImg.layoutParams as ConstraintLayout.LayoutParams
            // A percent height of 1 makes the image take the full constraint height. Its width is
            // fixed at 300 passed through DpToPx.
            layoutParams.matchConstraintPercentHeight = 1F
            layoutParams.width = 300.DpToPx()
            movieImg.layoutParams = layoutParams
        };
        isFocusable = true
        isFocusableInTouchMode = true


    }

    protected abstract fun getLayoutResource(): Int

    protected abstract fun bind(data: T?)
}
