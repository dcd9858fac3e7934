package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

/**
 * target is "fb", "link" or "email"; linkAnd is what the opener for that target receives.
 */
@Serializable
data class SocialNetworksItem(
    val name: String = "",
    val image: String? = null,
    val target: String = "",
    val linkAnd: String = ""
)
