/*
 * Binds one SocialNetworksItem into a tile: Glide loads its image into the icon, fitted to the
 * view, and the name goes into the text.
 */
package com.norvotia.msa.sc.core.sharedclasses.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.SocialNetworksItem
import com.bumptech.glide.Glide

/**
 * A social network tile of R.layout.iv_vh: its icon and its name.
 */
class ImageVH(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: SocialNetworksItem) {
        // With safe calls, a layout that lacks either id just skips that part instead of throwing.
        view.findViewById<ImageView>(R.id.social_iv)?.let {
            // Glide cancels an earlier request on the same ImageView, so a recycled tile does not
            // show the previous item's icon.
            Glide.with(view).load(item.image).fitCenter().into(it)
        }
        view.findViewById<TextView>(R.id.social_name)?.text = item.name
    }
}
