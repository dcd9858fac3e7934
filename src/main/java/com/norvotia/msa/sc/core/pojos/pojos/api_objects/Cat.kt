/*
 * A category's id and name; a missing id decodes as 0.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class Cat(
    val category_id: Int = 0,
    val category_name: String? = null
)
