package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

/**
 * The TV API's answer: the sections with their channels.
 */
@Serializable
data class tTvMain(
    val sections: List<TvSections>? = null
)
