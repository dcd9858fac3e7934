package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

/**
 * One page of movies; current_page and last_page count from 1.
 */
@Serializable
data class PaginatedResponseMovies(
    val current_page: Int = 1,
    val last_page: Int = 1,
    val per_page: Int = 15,
    val total: Int = 0,
    val data: List<Movie> = emptyList()
)
