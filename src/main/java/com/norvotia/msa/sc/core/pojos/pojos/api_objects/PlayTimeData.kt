package com.norvotia.msa.sc.core.pojos.pojos.api_objects

/**
 * Stored play progress of an episode, in milliseconds.
 */
data class PlayTimeData(val totalTime: Long, val lastPosition: Long)
