package com.norvotia.msa.shoofstv

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Base of the TV screens: coroutine scopes that end with the activity, and the poster of the
 * selected movie as the dimmed window background.
 */
open class BaseActivity : FragmentActivity() {

    private val job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + job)
    val uiScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Only a Movie changes the background; any other item leaves it as it is.
     */
    fun setNewBG(item: Any?) {
        val movie = item as? Movie ?: return
        if (isDestroyed) return
        val screen = resources.displayMetrics
        Glide.with(this).load(movie.fullImg())
            .override(screen.widthPixels, screen.heightPixels)
            .centerCrop()
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // A translucent black layer over the poster keeps the cards readable.
                    window.setBackgroundDrawable(
                        LayerDrawable(arrayOf(resource, ColorDrawable(Color.argb(190, 0, 0, 0))))
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }
}
