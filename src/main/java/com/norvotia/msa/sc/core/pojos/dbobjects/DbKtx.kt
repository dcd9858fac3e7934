/*
 * Rebuilds the API Episode model from a stored row, keeping its saved playback position.
 */
package com.norvotia.msa.sc.core.pojos.dbobjects

import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.FileAType
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.PlayTimeData

fun EpisodeDB.edbToEpisode(): Episode{
    return Episode(
        title,
        localSrtLink,
        null,
        this.episodeId,
        listOf(FileAType("Downloaded Video",localVideoLink ?: downloadLink ?: "")),
        PlayTimeData(totalTime, lastPosition),
        this.seasonsSeqId
        )
}
