/*
 * The login answer; a missing isError decodes as false and a missing auth as null.
 */
package com.norvotia.msa.sc.core.pojos.pojos

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val isError: Boolean = false,
    val message: String? = null,
    val auth: String? = null
)
