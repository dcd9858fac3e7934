/*
 * Leanback presenter of ImageCardViews for channels, the home "more" cards and categories.
 * Channels get a Glide-loaded logo, and the others get a plain colour tile of the shared card
 * size. The card theme comes from one resource id that may be a style or an attribute, decided
 * once at construction.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide

import com.norvotia.msa.sc.core.etx.getGenericCima
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Channel
import com.norvotia.msa.shoofstv.CardPresenter
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.pojos.MoreCardPojo

/**
 * Presents ImageCardViews themed by styleOrAttr: a theme style wraps the context, an attribute is
 * passed as the card's defStyleAttr.
 */
open class ImageCardViewPresenter(val context: Context, private val styleOrAttr: Int) : Presenter() {

    /**
     * Resolved once; getResourceTypeName throws Resources.NotFoundException if the id is not a
     * resource.
     */
    private val isStyle = context.resources.getResourceTypeName(styleOrAttr) == "style"

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = if (isStyle) ImageCardView(ContextThemeWrapper(context, styleOrAttr))
        else ImageCardView(context, null, styleOrAttr)
        // Focusable so that D-pad navigation can land on the card.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Delegates to the open overload, which subclasses can override with the card already
        // cast.
        onBindViewHolder(item, viewHolder.view as ImageCardView)
    }

    open fun onBindViewHolder(card: Any, cardView: ImageCardView) {
        when (card) {
            is Channel -> {
                cardView.titleText = card.name
                // setMainImage makes the image view visible; Glide then replaces its drawable.
                cardView.mainImage = ColorDrawable(Color.DKGRAY)
                Glide.with(context).load(card.channel_image?.getGenericCima()).into(cardView.mainImageView)
            }
            is MoreCardPojo -> tile(cardView, card.title, card.color)
            is Category -> tile(cardView, card.category_name, ContextCompat.getColor(context, R.color.colorPrimaryDark))
        }
    }

    /**
     * Cards without a picture show a plain colour tile of the card size.
     */
    private fun tile(cardView: ImageCardView, title: String, color: Int) {
        cardView.titleText = title
        // A fixed size is needed because a ColorDrawable has no intrinsic size of its own.
        cardView.setMainImageDimensions(CardPresenter.CARD_WIDTH, CardPresenter.CARD_HEIGHT)
        cardView.mainImage = ColorDrawable(color)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
