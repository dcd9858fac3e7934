/*
 * A TV section; missing channels decode as an empty list rather than null.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class TvSections(
    val section_id: Int = 0,
    val section_name: String = "",
    val channels: List<Channel> = emptyList()
)
