package com.norvotia.msa.exoplayerawesome.listeners

/** What the player is playing. */
enum class PlayerType {
    MOVIE, EPISODE, CHANNEL
}
