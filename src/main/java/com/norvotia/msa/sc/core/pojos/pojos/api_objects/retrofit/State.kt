/*
 * MoviesPageSource reports LOADING, DONE, Empty and ERROR; the search view model also posts START.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit

enum class State {
    START, LOADING, DONE, ERROR, Empty, HideAll
}
