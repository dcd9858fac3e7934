package com.norvotia.msa.exoplayerawesome.listeners

/** Tells the player container when to show the title overlay. */
interface CinematicPlayerViews {
    /** Whether the title is shown when an item starts; [starts] counts the items started before it. */
    fun showTitle(starts: Int): Boolean
}
