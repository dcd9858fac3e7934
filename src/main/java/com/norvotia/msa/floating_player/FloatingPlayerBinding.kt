/*
 * Builds the player screen's views in code: a FrameLayout holding a single PlayerContainer that
 * fills it. The fragment reaches the container through videoOverlayView.
 */
package com.norvotia.msa.floating_player

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.norvotia.msa.exoplayerawesome.PlayerContainer

/** The player screen's views, built in code. */
class FloatingPlayerBinding(context: Context) {
    val videoOverlayView = VideoOverlayView(context)
    /**
     * The overlay itself is the root, with no wrapper around it.
     */
    val root: View
        get() = videoOverlayView
}

/** Holds the player container. */
class VideoOverlayView(context: Context) : FrameLayout(context) {
    val playerContainer = PlayerContainer(context)

    init {
        addView(playerContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
