/*
 * A season's number, 1 when missing, and its episodes, null when missing.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class Season(
    val series_season: Int = 1,
    val episodes: List<Episode>? = null
)
