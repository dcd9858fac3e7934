/*
 * The About page content: logo, comment, credits, header and social network tiles; each field
 * decodes as null when missing.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class AboutResponse(
    val logoDark: String? = null,
    val comment: String? = null,
    val credits: List<String>? = null,
    val header: String? = null,
    val socialNetworks: List<SocialNetworksItem>? = null
)
