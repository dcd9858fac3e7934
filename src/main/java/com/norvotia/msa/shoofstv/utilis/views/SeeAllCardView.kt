/*
 * A focusable Leanback card whose whole body is the see_more_card layout on the dark primary
 * background, holding an optional SeeAllData item that a presenter assigns after construction. The
 * constructor resolves a style resource first and passes it into the layout setup, so the style
 * lookup always runs before inflation.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.leanback.widget.BaseCardView
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData

/**
 * The card itself never reads seeAllData, so callers read it back to learn which item the card
 * stands for.
 */
class SeeAllCardView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.imageCardViewStyle,
    var seeAllData: SeeAllData?
) : BaseCardView(context, attrs, defStyleAttr){

    init {
        buildLoadingCardView(getImageCardViewStyle(context, attrs, defStyleAttr))
    }

    private fun buildLoadingCardView(styleResId: Int){
        isFocusable = true
        isFocusableInTouchMode = true
        // Main-only type gives the card a single region with no info area, which the inflated
        // layout fills.
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY)
        setBackgroundResource(R.color.colorPrimaryDark)
        // Inflating with this as root attaches the layout's views directly to the card.
        LayoutInflater.from(context).inflate(R.layout.see_more_card, this)

        val cardTypedArray: TypedArray = context.obtainStyledAttributes(
            styleResId, androidx.leanback.R.styleable.lbImageCardView
        )

        cardTypedArray.recycle()
    }

    private fun getImageCardViewStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int): Int {
        // An explicit style from XML wins; a card built from code passes null attrs, gets zero and
        // falls through to the theme.
        var styleResId: Int = if (attrs != null) attrs.styleAttribute else 0
        if (styleResId == 0) {
            val typedArray: TypedArray = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme)
            // Fall back to the card style set in the Leanback theme
            styleResId = typedArray.getResourceId(30, 0)
            typedArray.recycle()
        }
        return styleResId
    }

    /**
     * False tells the framework the card needs no offscreen layer when its alpha changes.
     */
    override fun hasOverlappingRendering(): Boolean = false

}
