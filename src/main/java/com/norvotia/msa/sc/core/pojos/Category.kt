/*
 * Serializable category with name, id, optional subcategories, and a filter that stays
 * reassignable after construction.
 */
package com.norvotia.msa.sc.core.pojos

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val category_name : String,
    val category_id   : Int,
    val sub_categories: List<SubCategory>? = null,
    var filter        : CategoryFilter? = null
)
