package com.norvotia.msa.shoofstv

/**
 * Card image size in pixels shared by the card presenters.
 */
object CardPresenter {
    const val CARD_WIDTH = 313
    const val CARD_HEIGHT = 176
}
