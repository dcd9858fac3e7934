/*
 * Creates the shared data modules for the application and connects the cinema categories and home
 * feeds to the combined movie list. load starts each module's load and then observes the cinema
 * categories and home data. A success passes the categories or home data into moviesForAll, and a
 * failure puts an error into its movies list. Extension functions reach these modules through the
 * application context when it is an AppContent.
 */
package com.norvotia.msa.sc.core

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.fragment.app.Fragment

import com.norvotia.msa.sc.core.networking.HomeVM
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.CinemaCategories
import com.norvotia.msa.sc.core.pojos.Genres
import com.norvotia.msa.sc.core.pojos.TvCategories
import com.norvotia.msa.sc.core.pojos.Years
import com.norvotia.msa.sc.core.pojos.mvs.MoviesForAll
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.TvSections
import com.norvotia.msa.sc.core.sharedclasses.Resource

class CoreAppMain(context: Application) {

    val cinemaCategories = CinemaCategories(context)
    val tvCats = TvCategories(context)
    val homeVM = HomeVM(context)
    val moviesForAll = MoviesForAll(context)
    val genres = Genres(context)
    val years = Years(context)

    fun load() {
        cinemaCategories.load()
        homeVM.load()
        tvCats.load()
        genres.load()
        years.load()
        // observeForever ties these observers to no lifecycle, so they stay registered. Each call
        // to load adds another pair, and Resource states other than Success and Failure are
        // ignored.
        cinemaCategories.categories.observeForever {
            when (it) {
                is Resource.Success -> {
                    val list = it.data
                    moviesForAll.cats = list
                }
                is Resource.Failure -> {
                    moviesForAll.moviesList.error(Throwable("Main Categories Loading Error"))

                }
            }
        }
        homeVM.onlineData.observeForever {
            when (it) {
                is Resource.Success -> {
                    moviesForAll.add(it.data)
                }
                is Resource.Failure -> {
                    moviesForAll.moviesList.error(Throwable("Home Page Loading Error"))

                }
            }
        }
    }

    fun clear() {
    }

}

fun Context.getCinemaCategories(): CinemaCategories? {
    return (applicationContext as? AppContent)?.getAppModules?.cinemaCategories
}

fun Context.getYears(): Years? {
    return (applicationContext as? AppContent)?.getAppModules?.years
}

fun Context.getGenres(): Genres? {
    return (applicationContext as? AppContent)?.getAppModules?.genres
}

/**
 * Returns null when the fragment is detached, because context is then null, or when the
 * application is not an AppContent.
 */
fun Fragment.getCinemaCats(): List<Category>? {
    return context?.getCinemaCategories()?.loadedData

}

fun Context.getTvCategories() = (applicationContext as? AppContent)?.getAppModules?.tvCats
fun Fragment.getTvCats(): List<TvSections>? {
    return context?.getTvCategories()?.loadedData

}

fun Fragment.getHomePage(): HomeVM? {
    return (context?.applicationContext as? AppContent)?.getAppModules?.homeVM
}

fun Activity.getHomePage(): HomeVM {
    // Unlike the fragment version, this uses a hard cast, so it throws ClassCastException if the
    // application is not an AppContent.
    return (applicationContext as AppContent).getAppModules.homeVM
}
