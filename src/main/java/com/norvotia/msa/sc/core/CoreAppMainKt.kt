@file:JvmName("CoreAppMainKt")

package com.norvotia.msa.sc.core

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.norvotia.msa.sc.core.networking.HomeVM
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.CinemaCategories
import com.norvotia.msa.sc.core.pojos.Genres
import com.norvotia.msa.sc.core.pojos.Years
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.TvSections

/**
 * Returns null instead of throwing when the application context is not an AppContent.
 */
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
 * Also null while the fragment is detached, since its context is then null.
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

/**
 * Hard cast: throws ClassCastException if the application is not an AppContent.
 */
fun Activity.getHomePage(): HomeVM {
    return (applicationContext as AppContent).getAppModules.homeVM
}
