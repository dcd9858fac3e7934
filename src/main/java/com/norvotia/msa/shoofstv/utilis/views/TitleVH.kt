/*
 * RecyclerView holder for a focusable title row that shows focus as a tinted background and, on
 * bind, sets the title text, a playing indicator and an expand or collapse arrow. The focus
 * listener is installed once in init, while bind only updates child views, so rebinding never
 * stacks listeners.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvotia.msa.shoofstv.R

class TitleVH(v: View) : RecyclerView.ViewHolder(v) {


    init {
        with(itemView){
            // Both flags let the row take focus from a D-pad and from touch.
            isFocusable = true
            isFocusableInTouchMode = true
        }
        // Focus shows as an accent background. Losing focus sets a fully transparent color
        // rather than restoring any background from the layout.
        v.setOnFocusChangeListener { viewI, gainFocus ->
            if (gainFocus) {

                viewI.setBackgroundColor(ContextCompat.getColor(viewI.context, R.color.colorAccentalpha))
            } else {
                viewI.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    fun bind(model: String?, expendable: Boolean = false, expended:Boolean = false, isPlaying:Boolean = true) {
        with(itemView) {
            // The title is also stored as the view's tag, so handlers can read it back from the
            // view alone.
            tag = model

            val txtTitle = findViewById<TextView>(R.id.text_vh)
            txtTitle.text = model

            // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift
            // between playing and idle rows.
            if (isPlaying)
                findViewById<AppCompatImageView>(R.id.imageView5).visibility = View.VISIBLE
            else
                findViewById<AppCompatImageView>(R.id.imageView5).visibility = View.INVISIBLE

            // expended is only read when expendable is true: bind("News", true, true) shows the
            // remove icon, bind("News", true) the add icon, and bind("News") hides the arrow while
            // still showing the playing icon, since isPlaying defaults to true.
            if (expendable) {
                findViewById<AppCompatImageView>(R.id.arrow_secrtion).visibility = View.VISIBLE
                if (expended)
                    findViewById<AppCompatImageView>(R.id.arrow_secrtion).setImageResource(R.drawable.ic_remove_black_24dp)
                else
                    findViewById<AppCompatImageView>(R.id.arrow_secrtion).setImageResource(R.drawable.ic_add_black_24dp)
            }
            else
                findViewById<AppCompatImageView>(R.id.arrow_secrtion).visibility = View.INVISIBLE
        }
    }
}
