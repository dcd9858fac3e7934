/*
 * Process-wide navigation helper: screens write what the next screen needs into these fields or
 * into IntentStore, then start it through one helper. That helper adds a new-task flag for
 * non-activity contexts, and playback is gated on the subscription check.
 */
package com.norvotia.msa.shoofstv.utilis

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.pojos.SubCategory
import com.norvotia.msa.sc.core.pojos.VideoRes
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.utils.IntentStore
import com.norvotia.msa.shoofstv.TvMainActivity
import com.norvotia.msa.shoofstv.series_details.SeriesDetailsActivity
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData
import com.norvotia.msa.shoofstv.utilis.views.player.PlayerActivity

import timber.log.Timber

/**
 * Opens the screens and holds what the next screen reads (set before it starts).
 */
object Opener {
    /**
     * Shared handoff fields; each stays set until it is overwritten, so a reader gets the last
     * value written.
     */
    var seeallData: SeeAllData? = null
    var filterType: FilterType? = null
    var subCategory: List<SubCategory>? = null
    var videoRes: List<VideoRes>? = null
    var selectedRes: String? = null

    /**
     * True only while the network check last answered inside == "1".
     */
    fun isSubscriped(): Boolean = AppContent.insideNetwork == "1"

    fun openMovie(context: Context, movie: Movie) {
        IntentStore.model = movie
        start(context, Intent(context, SeriesDetailsActivity::class.java))
    }

    fun openTvMainScreen(context: Context) {
        start(context, Intent(context, TvMainActivity::class.java))
    }

    fun playTrailer(context: Context, url: String) {
        try {
            start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, url, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Plays the movie, or the episode of a series; does nothing unless subscribed.
     */
    fun playMovie(context: Context, model: Movie?, episode: Episode?, from: String) {
        // Unsubscribed calls return silently with nothing stored.
        if (!isSubscriped()) return
        Timber.d("playMovie from $from")
        IntentStore.model = model
        // For a plain movie the episode is null, which clears any earlier playable.
        IntentStore.playable = episode
        start(context, Intent(context, PlayerActivity::class.java))
    }

    private fun start(context: Context, intent: Intent) {
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added in that case.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
