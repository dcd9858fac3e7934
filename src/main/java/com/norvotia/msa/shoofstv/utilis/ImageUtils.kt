package com.norvotia.msa.shoofstv.utilis

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageButton
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/**
 * Loads through AppCompatResources so vector drawables work on every API level.
 */
fun ImageButton.setXDrawable(@DrawableRes res: Int) {
    setImageDrawable(AppCompatResources.getDrawable(context, res))
}

/**
 * Returns a mutable copy of bitmap with a dark translucent layer (black at DARKEN_ALPHA) laid over
 * it; the input is left as it was. Null in, null out. The layer is blended pixel by pixel, the same
 * result as drawing it on a Canvas.
 */
fun darkenBitMap(bitmap: Bitmap?): Bitmap? {
    if (bitmap == null) return null
    val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return null
    val w = copy.width
    val h = copy.height
    val pixels = IntArray(w * h)
    copy.getPixels(pixels, 0, w, 0, 0, w, h)
    val keep = 255 - DARKEN_ALPHA
    for (i in pixels.indices) {
        val c = pixels[i]
        pixels[i] = Color.argb(
            Color.alpha(c),
            Color.red(c) * keep / 255,
            Color.green(c) * keep / 255,
            Color.blue(c) * keep / 255
        )
    }
    copy.setPixels(pixels, 0, w, 0, 0, w, h)
    return copy
}

private const val DARKEN_ALPHA = 150
