/*
 * Holds app-wide settings in a single object: server base addresses, API endpoint strings
 * assembled from them, sort options, fixed keys and patterns, and two color state lists for
 * checkable and pressable views. The endpoint strings are computed once, when the object is first
 * initialized and in declaration order, so each one depends on the values declared above it.
 */
package com.norvotia.msa.sc.core

import android.content.res.ColorStateList
import android.graphics.Color

@Suppress("MayBeConstant")
object CommonVars {
    val defaultInsideNetworkvalue = "1"
    val cacheOffline = true
    val tvDevIP = "http://203.0.113.5"
    val cimaDevIP = "http://203.0.113.6"
    val globalTvAddress = "http://tv.media.example"
    val globalCimaAddress = "http://cinema.media.example"

    var isDebug = false

    var isDevMode = false


    var baseDomainNP = globalCimaAddress
    var ext = "/cinema"

    var baseTVDomain = globalTvAddress

    /**
     * The derived endpoints copy baseDomainNP and ext at initialization, so assigning new values
     * to those vars later does not rebuild baseDomain, apiUrl or the endpoints below.
     */
    var baseDomain = baseDomainNP + ext
    var apiUrl = "$baseDomain/api/v2/"
    var network = "${apiUrl}network"
    var addFavs = "${apiUrl}/addFavorite"
    var getFullCategories = "$baseDomain/api/v2/getFullCategories"
    var tvMain = "$baseTVDomain/api/"
    var reply = "$apiUrl"+"reply"
    var request = "$apiUrl"+"request"
    var home = "${apiUrl}/home"
    var join = "${apiUrl}/join"
    var deleteFav = "${apiUrl}/delFavorite"
    var emailLogin = "${apiUrl}/login"


    var enableDownloads = true

    enum class sortType {
        asc, desc
    }

    enum class sortBy {
        added_date, rate, year, watched
    }

    // Cycles asc -> desc -> null (unsorted) -> asc
    fun invertSortType(st: sortType?): sortType? {
        return if (st == sortType.asc) sortType.desc else if (st == sortType.desc) null else sortType.asc
    }


    val abrajUrlApi = "http://listings.example/abraj/api/"
    val AbrajTypesAndCities = abrajUrlApi + "getNeededData"
    val addBurj = abrajUrlApi + "add"

    val datePattern = "yyyy-MM-dd HH:mm:ss"
    val networkError = "حصل خطأ في الاتصال"
    /**
     * This reads apiUrl at call time, so unlike the strings above it follows later reassignment;
     * the token is inserted into the query as given.
     */
    fun getMovie(token: String): String {
        return "${apiUrl}getMovie?token=$token"
    }

    var aboutJson = "https://about.example/"

    const val mockVideos = false
    val overrideNotSubbed = "ovnsspt"

    val overridePort = "ooport"
    val overrideBaseDomain = "ooDomain"
    val overrideTvDomain = "ooTv"

    val overridePortS = "ooportS"
    val overrideBaseDomainS = "ooDomainS"
    val overrideTvDomainS = "ooTvS"

    /**
     * ColorStateList uses the first state set that matches, so unchecked views get the grey and
     * checked views get the second color; colorListButton applies the same rule to the pressed
     * state.
     */
    val colorList = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_checked),  // Unchecked
            intArrayOf(android.R.attr.state_checked)    // Checked
        ),
        intArrayOf(Color.parseColor("#ABABAB"), Color.parseColor("#FFBC0B35"))
    )
    val colorListButton = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_pressed),  // Not pressed
            intArrayOf(android.R.attr.state_pressed)    // Pressed
        ),
        intArrayOf(Color.parseColor("#ABABAB"), Color.parseColor("#FFBC0B35"))
    )

}
