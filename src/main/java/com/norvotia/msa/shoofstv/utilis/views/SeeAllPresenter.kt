/*
 * Leanback presenter that creates one SeeAllCardView per holder with no data, then attaches the
 * SeeAllData item on bind.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData

class SeeAllPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context= parent.context

        // Data starts null because holders are recycled; the real item arrives in
        // onBindViewHolder.
        val cardView = SeeAllCardView(context, seeAllData = null)
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Items of any other type are ignored, and the card keeps whatever data it held before.
        if(item is SeeAllData){
            val cardView = viewHolder.view as? SeeAllCardView
            cardView?.seeAllData = item
        }
    }

    /**
     * Nothing is released here; the card keeps its see-all data until the next bind.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

}
