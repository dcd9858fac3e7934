package com.norvotia.msa.shoofstv

/**
 * The remote flags with their default values; no remote-config service backs them.
 */
object RemoteConfigUtils {
    private const val YOUTUBE_PUBLICALLY_ENABLED = true

    fun getYoutubePublicallyEnabled(): Boolean = YOUTUBE_PUBLICALLY_ENABLED
}
