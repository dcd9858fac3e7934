// Stand-in for the BlurKit library (io.alterac.blurkit), which is not served here: a plain box blur
// over the bitmap's pixels in place of its RenderScript blur.
package io.alterac.blurkit

import android.graphics.Bitmap
import android.os.Build

class BlurKit private constructor() {

    /**
     * A new bitmap holding [bitmap] blurred with [radius] (three box-blur passes, which come close
     * to a gaussian blur). The source bitmap is left as it is.
     */
    fun blur(bitmap: Bitmap, radius: Int): Bitmap {
        val src = if (Build.VERSION.SDK_INT >= 26 && bitmap.config == Bitmap.Config.HARDWARE)
            bitmap.copy(Bitmap.Config.ARGB_8888, false)
        else bitmap
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        if (radius > 0) {
            val tmp = IntArray(w * h)
            repeat(3) {
                // horizontal pass into tmp, then vertical pass back into pixels
                boxBlur(pixels, tmp, w, h, radius, 1, w)
                boxBlur(tmp, pixels, h, w, radius, w, 1)
            }
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * Blurs each of [lines] lines of [len] pixels from [src] into [dst]: a pixel becomes the mean of
     * the pixels within [r] along the line (edge pixels repeated). [step] is the distance between
     * neighbours on a line, [lineStep] the distance between the starts of two lines.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, len: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
        val div = 2 * r + 1
        for (line in 0 until lines) {
            val start = line * lineStep
            var a = 0; var red = 0; var g = 0; var b = 0
            for (k in -r..r) {
                val p = src[start + k.coerceIn(0, len - 1) * step]
                a += p ushr 24; red += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
            }
            for (i in 0 until len) {
                dst[start + i * step] = ((a / div) shl 24) or ((red / div) shl 16) or ((g / div) shl 8) or (b / div)
                val out = src[start + (i - r).coerceIn(0, len - 1) * step]
                val inn = src[start + (i + r + 1).coerceIn(0, len - 1) * step]
                a += (inn ushr 24) - (out ushr 24)
                red += ((inn shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inn shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inn and 0xff) - (out and 0xff)
            }
        }
    }

    companion object {
        private val instance = BlurKit()

        @JvmStatic
        fun getInstance(): BlurKit = instance
    }
}
