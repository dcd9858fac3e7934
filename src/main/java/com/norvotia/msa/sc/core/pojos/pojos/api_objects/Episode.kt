/*
 * Models one episode decoded by kotlinx.serialization, mapping snake_case JSON keys to properties;
 * playTimeData and series_season are excluded from serialization and take their defaults.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Episode(
    @SerialName("series_title") val seriesTitle : String="",
    @SerialName("series_subtitle") var seriesSubtitle : String?="",
    var series_subtitle_vtt: String? = null,
    @SerialName("series_id") val seriesId:Long=0,
    val files : List<FileAType>?=null,
    @Transient var playTimeData: PlayTimeData = PlayTimeData(0,0) ,
    @Transient var series_season: Int? = null,
){

    /**
     * Null when files is null or empty; otherwise the first entry's url.
     */
    val fullLink: String?
        get() = files?.firstOrNull()?.url

    val srtLink: String?
    get() = getSubtitleLink(series_subtitle_vtt, seriesSubtitle)

}
