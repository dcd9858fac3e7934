@file:Suppress("DEPRECATION")

package com.norvotia.msa.exoplayerawesome

import android.content.Context
import android.net.Uri
import android.os.Looper

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.MimeTypes
import com.norvotia.msa.exoplayerawesome.listeners.NowPlaying
import com.norvotia.msa.exoplayerawesome.listeners.PlayerHost
import com.norvotia.msa.exoplayerawesome.listeners.PlayerType

/**
 * Plays links in [container] with an ExoPlayer on the main looper. The ExoPlayer is built on the
 * first play and again after [release].
 */
class ExoPlayerAwesome(
    private val context: Context,
    private val container: PlayerContainer,
    private val host: PlayerHost
) {
    var exoPlayer: ExoPlayer? = null
        private set

    var nowPlaying: NowPlaying? = null
        private set

    var title: String = ""
        private set

    /** Plays the last item again (from its saved position). */
    private var replay: (() -> Unit)? = null

    val isPlaying: Boolean
        get() = exoPlayer?.isPlaying == true

    private val listener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            host.onMessageRecived(error.message ?: error.errorCodeName, error.errorCode)
        }
    }

    /**
     * Plays [url] with the WebVTT [subtitle] when given. A [startPosition] of 0 starts where the
     * host says this item was left. [a] and [b] are not used.
     */
    fun playLinkNSub(
        url: String?,
        episodeId: Long?,
        movieId: Long?,
        type: PlayerType,
        subtitle: String?,
        a: String,
        b: String,
        title: String,
        startPosition: Long
    ) {
        // keep the place of the item now playing (a new resolution or a retry of the same item)
        savePlayData()
        val now = NowPlaying(episodeId ?: movieId, episodeId, movieId, type)
        nowPlaying = now
        this.title = title
        replay = { playLinkNSub(url, episodeId, movieId, type, subtitle, a, b, title, 0L) }

        val subtitles = subtitle?.let {
            listOf(
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(it))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
            )
        } ?: emptyList()
        val item = MediaItem.Builder()
            .setUri(url.orEmpty())
            .setSubtitleConfigurations(subtitles)
            .build()
        val start = if (startPosition == 0L) host.getLastPosition(now) else startPosition

        val player = exoPlayer ?: newPlayer()
        player.setMediaItem(item, start.coerceAtLeast(0L))
        player.prepare()
        player.playWhenReady = true
        container.onItemStarted(title)
    }

    /** Hands the host the position and duration of the item now playing (nothing while idle or failed). */
    fun savePlayData() {
        val player = exoPlayer ?: return
        if (player.playbackState == Player.STATE_IDLE) return
        val duration = player.duration
        host.savePlayPosition(
            nowPlaying,
            player.currentPosition,
            if (duration == C.TIME_UNSET) 0L else duration
        )
    }

    fun release() {
        exoPlayer?.let {
            it.removeListener(listener)
            it.release()
        }
        exoPlayer = null
        container.setPlayer(null)
    }

    /** After [release], plays the last item again. */
    fun reopen() {
        if (exoPlayer == null) replay?.invoke()
    }

    private fun newPlayer(): ExoPlayer {
        val player = ExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).build()
        player.addListener(listener)
        exoPlayer = player
        container.setPlayer(player)
        return player
    }
}
