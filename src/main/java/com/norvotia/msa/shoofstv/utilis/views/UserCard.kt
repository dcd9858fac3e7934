/*
 * A focusable Leanback card for a logged-in user: it fills itself with the logged_in_card layout
 * on the dark primary background and leaves its text to the presenter. Construction resolves a
 * style resource from the XML attributes or the theme before inflating, in the same steps as
 * SeeAllCardView.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.leanback.widget.BaseCardView
import com.norvotia.msa.shoofstv.R

class UserCard(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.imageCardViewStyle
) : BaseCardView(context, attrs, defStyleAttr) {

    init {
        buildLoadingCardView(getImageCardViewStyle(context, attrs, defStyleAttr))
    }

    private fun buildLoadingCardView(styleResId: Int) {
        isFocusable = true
        isFocusableInTouchMode = true
        // Main-only type gives the card a single region that the inflated layout fills.
        setCardType(CARD_TYPE_MAIN_ONLY)
        setBackgroundResource(R.color.colorPrimaryDark)
        LayoutInflater.from(context).inflate(R.layout.logged_in_card, this)

        val cardTypedArray: TypedArray = context.obtainStyledAttributes(
            styleResId, androidx.leanback.R.styleable.lbImageCardView
        )

        cardTypedArray.recycle()
    }

    private fun getImageCardViewStyle(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ): Int {
        // Attributes from XML may name a style; cards built from code pass null and get zero,
        // which triggers the theme lookup.
        var styleResId: Int = if (attrs != null) attrs.styleAttribute else 0
        if (styleResId == 0) {
            val typedArray: TypedArray = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme)
            // Fall back to the card style set in the Leanback theme
            styleResId = typedArray.getResourceId(30, 0)
            typedArray.recycle()
        }
        // Zero comes back when the theme has no value either.
        return styleResId
    }

    /**
     * False skips an offscreen layer when the card's alpha changes.
     */
    override fun hasOverlappingRendering(): Boolean = false

}
