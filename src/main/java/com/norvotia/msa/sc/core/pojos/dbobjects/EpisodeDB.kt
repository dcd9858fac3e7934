/*
 * Stored record of an episode's title, links, download ids and playback progress. ObjectBox treats
 * an id of 0 as new and assigns one on insert. The var fields can be changed in place before
 * saving again.
 */
package com.norvotia.msa.sc.core.pojos.dbobjects

import androidx.room.PrimaryKey
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.io.Serializable
import java.util.Date

@Entity
data class EpisodeDB(
    @Id
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    val episodeId: Long = 0,
    val movie_id: Long = 0,
    val sToken:String,
    var lastPosition: Long = 0,
    var totalTime: Long = 0,
    val title: String,
    val lastUpdate: Date,
    val downloadLink: String? = null,
    val localVideoLink: String? = null,
    var localSrtLink: String? = null,
    var localSrtDownloadID: Int? = null,
    var localVideoRes: String? = null,
    var downloadID: Int? = 0,
    val seasonsSeqId :Int? = 1
):Serializable
