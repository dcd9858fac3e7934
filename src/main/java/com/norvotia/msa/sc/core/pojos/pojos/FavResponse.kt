/*
 * The answer of both favourite calls; a missing success field decodes as false.
 */
package com.norvotia.msa.sc.core.pojos.pojos

import kotlinx.serialization.Serializable

@Serializable
data class FavResponse(
    val success: Boolean = false,
    val message: String? = null
)
