/*
 * A TV channel; a missing id decodes as 0, and a missing name or live link as an empty string.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class Channel(
    val channel_id: Long = 0,
    val name: String = "",
    val channelLiveLink: String = "",
    val channel_image: String? = null
)
