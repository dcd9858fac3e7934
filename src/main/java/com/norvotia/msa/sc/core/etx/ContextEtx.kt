package com.norvotia.msa.sc.core.etx

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.norvotia.msa.sc.core.R

fun Context.showToast(@StringRes res: Int) {
    Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
}

/**
 * A null or blank message shows nothing.
 */
fun Context.showToast(msg: String?) {
    if (msg.isNullOrBlank()) return
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.getColor_(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * The drawable with its bounds set to its intrinsic size, ready for setCompoundDrawables.
 */
fun Context.getDrawableX(@DrawableRes id: Int): Drawable? =
    ContextCompat.getDrawable(this, id)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

/**
 * A heading: bold, in the accent colour.
 */
fun Context.headName(s: String): CharSequence =
    SpannableString(s).apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(ForegroundColorSpan(getColor_(R.color.colorAccent)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/**
 * The text under a heading, dimmed.
 */
fun Context.headDesc(s: String): CharSequence? =
    s.makeAnotherColor(getColor_(R.color.whitedimmedtext))

/**
 * How many cards of width dimen (px) fit across the activity's screen, never fewer than n.
 */
fun fitScreen(activity: Activity, dimen: Int, n: Int): Int {
    val width = activity.resources.displayMetrics.widthPixels
    val fit = if (dimen > 0) width / dimen else n
    return fit.coerceAtLeast(n)
}
