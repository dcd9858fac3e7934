package com.norvotia.msa.shoofstv.utilis

import com.norvotia.msa.exoplayerawesome.listeners.CinematicPlayerViews

/** Shows the title overlay once: when the first item of the player screen starts. */
class CinematicOnce : CinematicPlayerViews {
    override fun showTitle(starts: Int): Boolean = starts == 0
}
