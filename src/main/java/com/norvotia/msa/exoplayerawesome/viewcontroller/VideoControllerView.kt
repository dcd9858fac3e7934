@file:Suppress("DEPRECATION")

package com.norvotia.msa.exoplayerawesome.viewcontroller

import android.content.Context
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout

import com.google.android.exoplayer2.Player

/**
 * A small controller: play/pause and a settings button. Hidden until [controlVis] shows it.
 * The settings button is shown only while [externalSettingsCondition] is true; that is checked
 * whenever the controller binds (player set, each new item, controls shown).
 */
open class VideoControllerView(context: Context) : LinearLayout(context) {

    /** Called by the settings button; the player container sets it. */
    var onSettingsClick: (() -> Unit)? = null

    val playPauseButton = ImageButton(context).apply {
        setOnClickListener { togglePlay() }
    }

    val settingsButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_preferences)
        setOnClickListener { onSettingsClick?.invoke() }
    }

    private val listener = object : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            updatePlayPause()
        }
    }

    var player: Player? = null
        set(value) {
            field?.removeListener(listener)
            field = value
            value?.addListener(listener)
            bind()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(playPauseButton)
        addView(settingsButton)
        visibility = GONE
        updatePlayPause()
    }

    /** Shows the controls when hidden, hides them when shown. */
    open fun controlVis() {
        if (visibility == VISIBLE) {
            visibility = GONE
        } else {
            bind()
            visibility = VISIBLE
            playPauseButton.requestFocus()
        }
    }

    /** Whether the settings button is offered. */
    open fun externalSettingsCondition(): Boolean = true

    /** Brings the buttons up to date with the player and [externalSettingsCondition]. */
    fun bind() {
        settingsButton.visibility = if (externalSettingsCondition()) VISIBLE else GONE
        updatePlayPause()
    }

    private fun togglePlay() {
        player?.let { it.playWhenReady = !it.playWhenReady }
        updatePlayPause()
    }

    private fun updatePlayPause() {
        playPauseButton.setImageResource(
            if (player?.playWhenReady == true) android.R.drawable.ic_media_pause
            else android.R.drawable.ic_media_play
        )
    }
}
