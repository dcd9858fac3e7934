package com.norvotia.msa.sc.core.pojos.mvs

import android.app.Application
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.HomeRowObject
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.makeItClean
import com.norvotia.msa.sc.core.sharedclasses.SafeResult

/**
 * What the home screen shows: the cinema categories and the home rows.
 */
class MoviesForAll(context: Application) {
    var cats: List<Category>? = null

    val moviesList = SafeResult<List<HomeRowObject>>()

    /** Keeps the rows with their movies cleaned for the cards (year, views). */
    fun add(rows: List<HomeRowObject>) {
        moviesList.set(rows.map { it.copy(data = it.data.copy(data = it.data.data.map { m -> m.makeItClean() })) })
    }
}
