/*
 * Extends ImageCardViewPresenter with the SingleLineCardTheme style and, after the parent bind,
 * tints MoreCardPojo cards with the item's own color.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.util.Log
import androidx.leanback.widget.ImageCardView
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.pojos.MoreCardPojo

class SingleLineCardPresenter(context:Context)
    : ImageCardViewPresenter(context,R.style.SingleLineCardTheme) {


    override fun onBindViewHolder(card: Any, cardView: ImageCardView) {
        // The parent bind runs first so the colors set below are applied last and win over any the
        // parent set.
        super.onBindViewHolder(card, cardView)

        card.let {

            if (it is MoreCardPojo) {

                val typedArray = context.theme.obtainStyledAttributes(R.styleable.lbImageCardView)
                typedArray.recycle()

                Log.e("macccSLP","${it.title}")
                // Card and info area take the same color so the card reads as one solid block;
                // other card types keep what the parent bind gave them.
                cardView.setBackgroundColor(it.color)
                cardView.setInfoAreaBackgroundColor(it.color)
            }
        }
    }


}
