package com.norvotia.msa.exoplayerawesome

import android.content.res.Resources

/** Converts dp to pixels with the system display density. */
fun DpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** Same as [DpToPx] called on the dp value (`300.DpToPx()`). */
@JvmName("intDpToPx")
fun Int.DpToPx(): Int = DpToPx(this)
