/*
 * Presents channel cards as ImageCardViews with a square main image, delegating the rest of
 * binding to ImageCardViewPresenter and logging each bound card.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.util.Log

import androidx.leanback.widget.ImageCardView

import com.norvotia.msa.shoofstv.CardPresenter
import com.norvotia.msa.shoofstv.R

class ChannelPresenter(context: Context): ImageCardViewPresenter(context, R.attr.imageCardViewStyle) {
    override fun onBindViewHolder(card: Any, cardView: ImageCardView) {
        // Both dimensions use CARD_WIDTH, so the image is square. It is set before super binds the
        // card.
        cardView.setMainImageDimensions(CardPresenter.CARD_WIDTH, CardPresenter.CARD_WIDTH)
        super.onBindViewHolder(card, cardView)

        Log.e("mamaxii", card.toString())
    }
}
