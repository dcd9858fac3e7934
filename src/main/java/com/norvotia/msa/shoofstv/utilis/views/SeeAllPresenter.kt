package com.norvotia.msa.shoofstv.utilis.views

import android.view.ViewGroup
import androidx.leanback.widget.Presenter

class SeeAllPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context= parent.context

        // Every holder starts with no data. seeAllData must be passed by name because it follows
        // the defaulted parameters.
        val cardView = SeeAllCardView(context, seeAllData = null)
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        if(item is SeeAllCardView){
            val cardView = viewHolder.view as? SeeAllCardView
        }
    }

    /**
     * Nothing is released here, since binding stores nothing on the view.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

}
