package com.norvotia.msa.sc.core.pojos.pojos

import com.norvotia.msa.sc.core.CommonVars

/**
 * The filter of a movie list: category (defaultCatId is the one the screen opened with), sort,
 * year, genre and search keyword. Null year or genre means any.
 */
data class GetMoviesPojo(
    var categoryiId: Int,
    var defaultCatId: Int,
    var sortBy: CommonVars.sortBy? = CommonVars.sortBy.added_date,
    var sortType: CommonVars.sortType? = CommonVars.sortType.desc,
    var year: Int? = null,
    var genre: String? = null,
    var keyword: String? = null
)
