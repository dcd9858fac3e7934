/*
 * A RecyclerView holder for an episode item that is focusable for remote navigation. On focus it
 * plays scale_in and sets the accent background. On focus loss it plays scale_out and clears the
 * background.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.norvotia.msa.shoofstv.R

class EpisodeVH(v: View) : RecyclerView.ViewHolder(v) {
    init {
        itemView.isFocusable = true
        itemView.isFocusableInTouchMode = true

        // The lambda's v is the view whose focus changed, which here is always this holder's item
        // view.
        v.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val enlargeAnimation: Animation =
                    AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_in)
                v.startAnimation(enlargeAnimation)
                v.setBackgroundColor(ContextCompat.getColor(v.context, R.color.colorAccent));
                // fillAfter keeps the animation's final transform, so the item stays enlarged
                // while focused and stays at the scale_out end state after.
                enlargeAnimation.fillAfter = true
            } else {
                val shrinkAnimation: Animation =
                    AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_out)
                v.startAnimation(shrinkAnimation)
                v.setBackgroundColor(Color.TRANSPARENT);

                shrinkAnimation.fillAfter = true
            }
        }
    }
}
