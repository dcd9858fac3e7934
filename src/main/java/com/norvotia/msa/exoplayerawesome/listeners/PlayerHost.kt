package com.norvotia.msa.exoplayerawesome.listeners

/** What the player asks of the screen that hosts it. */
interface PlayerHost {
    /** Where to start [modelId] when no start position is given. */
    fun getLastPosition(modelId: NowPlaying?): Long

    fun savePlayPosition(nowWasPlaying: NowPlaying?, position: Long, duration: Long)

    /** A playback error: [msg] is its message, [state] its error code. */
    fun onMessageRecived(msg: String, state: Int)
}
