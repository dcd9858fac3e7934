/*
 * Serializable row that pairs a required category, a style and a PaginatedResponseMovies page with
 * an optional title and tag.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class HomeRowObject(
        val title: String? = null,
        val category: String,
        val tag: String? = null,
        val style: String,
        val data: PaginatedResponseMovies
)
