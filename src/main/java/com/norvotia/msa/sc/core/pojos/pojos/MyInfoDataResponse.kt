/*
 * The myInfo answer: data wraps the user, whose userId decodes as -1 when missing and whose other
 * fields decode as null.
 */
package com.norvotia.msa.sc.core.pojos.pojos

import kotlinx.serialization.Serializable

@Serializable
data class MyInfoDataResponse(
    val data: MyInfoData? = null
)

@Serializable
data class MyInfoData(
    val userId: Int = -1,
    val userName: String? = null,
    val userImg: String? = null,
    val email: String? = null
)
