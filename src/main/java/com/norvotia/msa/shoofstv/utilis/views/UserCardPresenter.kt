/*
 * Presenter for UserCard rows: it builds an empty card per holder and, for MoreCardPojo items,
 * writes a sign-in message containing the user name into the card's text view.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.pojos.MoreCardPojo

class UserCardPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context

        val cardView = UserCard(context)
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {


        Log.e("macccUCP","$item")

        if (item is MoreCardPojo){
            val cardView = viewHolder.view as? UserCard
            cardView?.let {
                // The ?. call leaves the card untouched when the layout has no logged_user_data
                // view; a null userName is shown as the text null.
                cardView.findViewById<TextView>(R.id.logged_user_data)?.text = " لقد سجلت الدخول بأسم ${item.userName}"
            }
        }

    }

    /**
     * Nothing is cleared on unbind, so the old message stays until the card is bound again.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

}
