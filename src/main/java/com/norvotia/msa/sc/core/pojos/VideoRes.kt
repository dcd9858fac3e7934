/*
 * Pairs a display name with a video URL.
 */
package com.norvotia.msa.sc.core.pojos

data class VideoRes(
    val name: String,
    val url: String
)
