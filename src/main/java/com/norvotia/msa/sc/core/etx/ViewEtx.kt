package com.norvotia.msa.sc.core.etx

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Also works on a constraintlayout Group: its setVisibility applies to every view it references.
 */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun Boolean.controlVisibility(): Int = if (this) View.VISIBLE else View.GONE

private const val SAFE_CLICK_INTERVAL = 600L

/**
 * Like setOnClickListener, but a click within 600 ms of the last accepted one is ignored.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClick = -1L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick >= 0 && now - lastClick < SAFE_CLICK_INTERVAL) return@setOnClickListener
        lastClick = now
        onSafeClick(v)
    }
}

fun Activity.hideKeyboard() {
    val token = (currentFocus ?: window?.decorView)?.windowToken ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(token, 0)
}

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

/**
 * Scrolls only when the item at pos is not fully on screen.
 */
fun RecyclerView.scrollToPositionIfOutOfScreen(pos: Int) {
    val lm = layoutManager as? LinearLayoutManager
    if (lm == null) {
        scrollToPosition(pos)
        return
    }
    val first = lm.findFirstCompletelyVisibleItemPosition()
    val last = lm.findLastCompletelyVisibleItemPosition()
    if (first == RecyclerView.NO_POSITION || pos < first || pos > last)
        lm.scrollToPositionWithOffset(pos, 0)
}
