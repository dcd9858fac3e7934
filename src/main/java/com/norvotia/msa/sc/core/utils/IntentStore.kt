package com.norvotia.msa.sc.core.utils

/**
 * Hands the opened item to the next screen: model is the movie, playable the episode or channel
 * to play.
 */
object IntentStore {
    var model: Any? = null
    var playable: Any? = null
}
