/*
 * Serializable category sort settings: an optional sort type and sort field plus a required
 * selected id, with predicates for the chosen field.
 */
package com.norvotia.msa.sc.core.pojos

import com.norvotia.msa.sc.core.CommonVars
import kotlinx.serialization.Serializable

@Serializable
data class CategoryFilter(
    var sortType  : CommonVars.sortType?     = null,
    var sortBy    : CommonVars.sortBy?       = null,
            val selectedID: Int
) {
    /**
     * Each of these predicates returns false while sortBy is null.
     */
    fun isSBYear()    : Boolean =  sortBy == CommonVars.sortBy.year
    fun isSBYRate()   : Boolean =  sortBy == CommonVars.sortBy.rate
    fun isSBWatched() : Boolean =  sortBy == CommonVars.sortBy.watched
}
