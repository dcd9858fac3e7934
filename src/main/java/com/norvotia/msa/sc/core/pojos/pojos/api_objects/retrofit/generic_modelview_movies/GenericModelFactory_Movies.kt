/*
 * Hands out a new GenericListViewModel_Movies whatever class is asked for; the cast is unchecked,
 * so asking for another class fails only where the result is used.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.generic_modelview_movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GenericModelFactory_Movies : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return GenericListViewModel_Movies() as T
    }
}
