/*
 * A serializable record of one movie or series; nullable fields default to null so partial
 * payloads still decode. Fields marked @Transient are skipped by kotlinx.serialization and keep
 * their defaults after decoding. Poster, play link and subtitle link are computed on each read
 * from the private raw fields, and the season lookup walks seasons and their episodes.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import com.norvotia.msa.sc.core.etx.getGenericCima
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Movie(
    val movie_id: Long,
    val movie_token: String,
    val movie_title: String? = null,
    val movie_des: String? = null,
    private val movie_poster: String? = null,
    val movie_year: Int? = null,
    val movie_rate: String? = null,
    val movie_trailer: String? = null,
    val movie_writers: List<String>? = null,
    val movie_imdb_id: String? = null,
    val movie_watched: Long? = null,
    val movie_added_date: String? = null,
    val isSeries: Int? = null,
    val text: String? = null,
    val movie_genres: List<String>? = null,
    val category: Cat? = null,
    val movie_runtime: String? = null,
    val movie_directors: List<String>? = null,
    val movie_stars: List<String>? = null,
    val files: List<FileAType>? = null,
    val seasons: List<Season>? = null,
    val isFav: Int = 0,
    @Transient val lastPosition : Long = 0,
    val isLocal: Boolean = false,
    private val movie_subtitle_vtt: String? = null,
    private val movie_subtitle: String? = null,
    @Transient val playEpisode : Long = 0,
    @Transient val genresClean : String? = null,
    @Transient val durationClean : String? = null,
    @Transient val watchedClean : String? = null,
    @Transient val isLoaded : Boolean = false,
    @Transient val strYear : String? = null
) {

    /**
     * A null link yields an empty string rather than null.
     */
    fun genericFullLink(link: String?): String {

        return link?.getGenericCima() ?: ""

    }

    fun fullImg():String{

        return genericFullLink(movie_poster)

    }


    /**
     * Unlike fullImg, this stays null when there is no poster.
     */
    val poster : String?
        get() {
            return movie_poster?.getGenericCima()
        }

    val fullMoviePlayLink: String
        get() {
            // Only the first file counts; the result is empty when files is null or empty, or that
            // file's url is null.
            return files?.firstOrNull()?.url ?: ""
        }

    val srtLink: String?
        get() {
            return getSubtitleLink(movie_subtitle_vtt,movie_subtitle)
        }

    fun findTagSetionForEpisode(episode: Episode): String? {


        // Null when no season holds the episode's seriesId.
        return findTagSetionForEpisodeInt(episode.seriesId)?.toString()


    }

    // Season number of the season holding an episode with the given series id
    fun findTagSetionForEpisodeInt(seriesId: Long): Int? {


        // The non-local return stops at the first matching episode, so an earlier season wins over
        // any later duplicate; null seasons fall through to null.
        seasons?.forEach { s ->
            s.episodes?.forEach { e ->

                if (e.seriesId == seriesId) return s.series_season
            }

        }


        return null


    }




}
