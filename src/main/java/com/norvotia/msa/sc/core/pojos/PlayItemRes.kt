package com.norvotia.msa.sc.core.pojos

/**
 * Which resolution the player starts with.
 */
enum class PlayItemRes {
    LowestResolution, HighestResolution
}
