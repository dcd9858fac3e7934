/*
 * Account data that LoginSingelton stores as JSON, with the password blanked.
 */
package com.norvotia.msa.sc.core

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val userImg: String?,
    val userName: String,
    val password: String,
    val auth: String,
    val userId: Int
)
