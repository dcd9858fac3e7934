/*
 * Derives display values for Movie: it picks a subtitle link, turns the runtime text into
 * milliseconds, and builds a formatted copy whose duration comes from getCleanDuration.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import com.norvotia.msa.sc.core.etx.checkNullity
import com.norvotia.msa.sc.core.etx.checkNullityWithSlash
import com.norvotia.msa.sc.core.etx.getGenericCima
import com.norvotia.msa.sc.core.etx.toStringOrNull
import com.norvotia.msa.sc.core.etx.durationCalulator
import com.norvotia.msa.sc.core.etx.numberCalculation

/**
 * A non-empty vtt wins; otherwise srt is used with .srt renamed to .vtt, even if srt is empty; the
 * result is null only when vtt is null or empty and srt is null.
 */
fun getSubtitleLink(vtt: String?, srt: String?): String? {
    when {
        vtt != null && vtt.isNotEmpty() -> {
            return vtt.getGenericCima()
        }
        srt != null -> {
            return srt.replace(".srt", ".vtt").getGenericCima()
        }
    }
    return null
}

/**
 * A null receiver, a null runtime or unparsable text gives 0; otherwise the number is read as
 * minutes, so a remaining "90 min" yields 90*60*1000 = 5400000.
 */
fun Movie?.getCleanDuration(): Long {
    return this?.movie_runtime?.checkNullityWithSlash()?.replace("min", "")?.trim()?.toLongOrNull()?.times(
            60
    )?.times(1000) ?: 0L
}

// Returns a copy carrying display-ready duration, views, genres, year and rate.
fun Movie.makeItClean(isMovieLoaded: Boolean = false, applyToInstance: Boolean = true): Movie {
    // movie_rate is parsed as a Double first, so a non-numeric rate becomes null rather than being
    // kept as text.
    return copy(durationClean = durationCalulator(getCleanDuration()), watchedClean = numberCalculation(movie_watched), genresClean = movie_genres?.checkNullity(), strYear = movie_year.toStringOrNull(), movie_rate = movie_rate?.toDoubleOrNull()?.toStringOrNull(), isLoaded = isMovieLoaded)
}
