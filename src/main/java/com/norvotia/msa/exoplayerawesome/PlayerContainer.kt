/*
 * Stacks the video view, a title strip at the top and an optional custom controller at the bottom
 * in a black, focusable frame that keeps the screen on. ExoPlayerAwesome calls setPlayer when it
 * builds or releases its ExoPlayer, and calls onItemStarted for each item. Both calls pass the
 * player or a rebind on to the controller, which may be attached before or after the player. The
 * title is hidden by a delayed runnable that is cancelled on every new item.
 */
@file:Suppress("DEPRECATION")

package com.norvotia.msa.exoplayerawesome

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.norvotia.msa.exoplayerawesome.listeners.CinematicPlayerViews
import com.norvotia.msa.exoplayerawesome.viewcontroller.VideoControllerView

/**
 * The player's views: the video (with its subtitles), the title overlay and the custom
 * controller. A click (D-pad centre) shows or hides the controller.
 */
class PlayerContainer(context: Context) : FrameLayout(context) {

    /**
     * The built-in controls are turned off so that only the custom controller from
     * setCustomController is ever shown.
     */
    val playerView = StyledPlayerView(context).apply { useController = false }

    val titleView = TextView(context).apply {
        textSize = 24f
        setTextColor(Color.WHITE)
        setShadowLayer(4f, 0f, 0f, Color.BLACK)
        setPadding(DpToPx(24), DpToPx(16), DpToPx(24), DpToPx(16))
        visibility = GONE
    }

    var controller: VideoControllerView? = null
        private set

    /** Called by the controller's settings button. */
    var onSettingsClick: (() -> Unit)? = null
        set(value) {
            field = value
            // The callback is also copied onto the current controller, and setCustomController
            // copies it onto any later one, so the two setters can be called in either order.
            controller?.onSettingsClick = value
        }

    private var cinematic: CinematicPlayerViews? = null
    /**
     * Counts the onItemStarted calls so far; showTitle gets it before the increment, so the first
     * item sees 0.
     */
    private var starts = 0
    /**
     * A single Runnable instance, so that removeCallbacks can cancel a pending hide.
     */
    private val hideTitle = Runnable { titleView.visibility = GONE }

    init {
        keepScreenOn = true
        isFocusable = true
        setBackgroundColor(Color.BLACK)
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // With no controller attached, a click does nothing.
        setOnClickListener { controller?.controlVis() }
    }

    fun setCinematicPlayerViews(views: CinematicPlayerViews) {
        cinematic = views
    }

    fun setCustomController(view: VideoControllerView) {
        // Replaces any earlier controller view; the new one gets the current settings callback and
        // player, so it works when attached after setPlayer.
        controller?.let { removeView(it) }
        controller = view
        view.onSettingsClick = onSettingsClick
        view.player = playerView.player
        addView(
            view,
            LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
        )
    }

    fun setPlayer(player: Player?) {
        playerView.player = player
        controller?.player = player
    }

    /** An item starts: sets the title, shows it for 5 s when the cinematic views say so, rebinds the controller. */
    fun onItemStarted(title: String) {
        titleView.text = title
        // Cancels the previous item's pending hide, so the new title gets its full 5 s.
        removeCallbacks(hideTitle)
        // The `!= false` check means that with no cinematic views set (null) the title is still
        // shown; only an explicit false hides it.
        if (cinematic?.showTitle(starts) != false) {
            titleView.visibility = VISIBLE
            postDelayed(hideTitle, 5000)
        } else {
            titleView.visibility = GONE
        }
        // Counts every start, whether or not its title was shown.
        starts++
        controller?.bind()
    }
}
