/*
 * Receives rebuilt movie query parameters whenever a filter layout reports a change.
 */
package com.norvotia.msa.shoofstv.filters

import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo

interface ChangesApplied {
    fun changesApplited(params: GetMoviesPojo)
}
