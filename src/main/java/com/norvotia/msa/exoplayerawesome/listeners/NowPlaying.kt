package com.norvotia.msa.exoplayerawesome.listeners

/**
 * The item the player is playing: [id] is the episode id for an episode, else the movie id
 * (null for a channel).
 */
data class NowPlaying(
    val id: Long?,
    val episodeId: Long?,
    val movieId: Long?,
    val type: PlayerType
)
