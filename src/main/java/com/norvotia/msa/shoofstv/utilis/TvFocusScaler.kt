package com.norvotia.msa.shoofstv.utilis

import android.view.View

/**
 * Focus listener for TV controls: the view grows a little while focused and goes back to its size
 * on blur; onFocus and onBlur run after the animation starts.
 */
class TvFocusScaler(val onFocus: () -> Unit, val onBlur: () -> Unit) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val scale = if (hasFocus) FOCUS_SCALE else 1f
        v?.animate()?.scaleX(scale)?.scaleY(scale)?.setDuration(DURATION)?.start()
        if (hasFocus) onFocus() else onBlur()
    }

    companion object {
        const val FOCUS_SCALE = 1.1f
        const val DURATION = 150L
    }
}
