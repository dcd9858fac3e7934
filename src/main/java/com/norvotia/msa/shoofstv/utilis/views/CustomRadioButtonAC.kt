/*
 * A radio button whose checked state follows the isCheckedState field rather than being left to
 * clicks. Construction hides the button indicator, sets a fixed grey text color and, on API 23 and
 * above, tints the compound drawables with stateCOlor. Callers set the state through
 * setFinalCheckedState; refreshState copies it into isChecked and reapplies the tint. setIcon
 * supplies the start drawable that the tint colors.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatRadioButton

import com.norvotia.msa.sc.core.CommonVars

import timber.log.Timber

open class CustomRadioButtonAC: AppCompatRadioButton {
    constructor(context: Context) : super(context) {
        initAttrs(context, null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs)
    }


    /**
     * The value that refreshState writes into isChecked. It defaults to unchecked.
     */
    var isCheckedState = false
    /**
     * It is read from CommonVars when the view is built. Property initializers run before the
     * secondary constructor bodies, so initAttrs sees it set.
     */
    var stateCOlor: ColorStateList = CommonVars.colorList

    fun initAttrs(context: Context, attrs: AttributeSet?) {

        setButtonDrawable(null as Drawable?)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // compoundDrawableTintList exists only from API 23 (M), hence the version guard.
            compoundDrawableTintList = stateCOlor
        }

        setButtonDrawable(android.R.color.transparent)
        setTextColor(Color.parseColor("#AFAFAF"))
    }

    fun setFinalCheckedState(isChecked: Boolean) {
        this.isCheckedState = isChecked
        refreshState()
    }

    /**
     * Attaching a listener also reapplies isCheckedState.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        refreshState();
        Timber.e("checked_State ${isChecked}")

    }

    fun refreshState(){
        // This overwrites any checked value the widget holds with the stored isCheckedState.
        isChecked = isCheckedState

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            compoundDrawableTintList = stateCOlor
        }

    }

    /**
     * The icon goes in the start (relative) slot at its intrinsic size, and the tint list colors
     * it.
     */
    fun setIcon(icBoxes: Int) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            AppCompatResources.getDrawable(context, icBoxes), null, null, null
        )
    }
}
