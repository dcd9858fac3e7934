package com.norvotia.msa.sc.core.pojos.dbobjects

import android.content.Context
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.utils.RxActionModel
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import io.objectbox.Box
import io.objectbox.BoxStore
import java.util.Date

/**
 * The play progress store. A movie's row has movie_id = the movie and episodeId 0; an episode's row
 * has episodeId = the episode's seriesId and movie_id = its series. Saving again updates the same
 * row, and lastUpdate marks the last watched one.
 */
object ObjectBox {

    lateinit var store: BoxStore

    val episodeBox: Box<EpisodeDB>
        get() = store.boxFor(EpisodeDB::class.java)

    /**
     * Opens the store in the app's files dir. An open store for the same dir is kept (the
     * Application may be created more than once in a process); one for another dir is closed first.
     */
    @Synchronized
    fun init(context: Context) {
        if (::store.isInitialized && !store.isClosed) {
            if (BoxStore.isDatabaseOpen(context, null)) return
            store.close()
        }
        store = MyObjectBox.builder().androidContext(context).build()
    }

    private fun movieRow(movieId: Long): EpisodeDB? =
        episodeBox.query(EpisodeDB_.movie_id.equal(movieId).and(EpisodeDB_.episodeId.equal(0L)))
            .build().use { it.findFirst() }

    private fun episodeRow(movieId: Long, episodeId: Long): EpisodeDB? =
        episodeBox.query(EpisodeDB_.movie_id.equal(movieId).and(EpisodeDB_.episodeId.equal(episodeId)))
            .build().use { it.findFirst() }

    fun getLastPlayingPos(movie: Movie?): Long {
        if (movie == null) return 0
        return movieRow(movie.movie_id)?.lastPosition ?: 0
    }

    fun getLastPlayingPos(episode: Episode?): Long {
        // seriesId 0 means no episode; it would match the movie rows
        if (episode == null || episode.seriesId == 0L) return 0
        return episodeBox.query(EpisodeDB_.episodeId.equal(episode.seriesId))
            .build().use { it.findFirst() }?.lastPosition ?: 0
    }

    /**
     * Stores the movie's position; [from] only names the caller. Returns the stored row, or null
     * without a movie.
     */
    fun saveMovieData(movie: Movie?, position: Long, from: String): EpisodeDB? {
        if (movie == null) return null
        val row = movieRow(movie.movie_id)?.copy(lastPosition = position, lastUpdate = Date())
            ?: EpisodeDB(
                episodeId = 0,
                movie_id = movie.movie_id,
                sToken = movie.movie_token,
                lastPosition = position,
                title = movie.movie_title ?: "",
                lastUpdate = Date()
            )
        episodeBox.put(row)
        return row
    }

    /**
     * Stores the position and duration of the episode [seriesId] of the series [movie], then tells
     * the bus (UpdateEpisodeView) so the details screen redraws that episode. Returns the stored
     * row, or null without a movie.
     */
    fun saveEpisodeData(movie: Movie?, seriesId: Long, name: String, position: Long, duration: Long): EpisodeDB? {
        if (movie == null) return null
        val row = episodeRow(movie.movie_id, seriesId)?.copy(
            title = name,
            lastPosition = position,
            totalTime = duration,
            lastUpdate = Date()
        ) ?: EpisodeDB(
            episodeId = seriesId,
            movie_id = movie.movie_id,
            sToken = movie.movie_token,
            lastPosition = position,
            totalTime = duration,
            title = name,
            lastUpdate = Date(),
            seasonsSeqId = movie.findTagSetionForEpisodeInt(seriesId) ?: 1
        )
        episodeBox.put(row)
        RxBus.send(RxActionModel(RxActions.UpdateEpisodeView, row))
        return row
    }
}
