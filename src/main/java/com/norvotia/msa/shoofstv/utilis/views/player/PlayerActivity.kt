/*
 * Fills the window with the player fragment once, since on recreation the fragment manager
 * restores it; the playback source stays in IntentStore, not in the intent.
 */
package com.norvotia.msa.shoofstv.utilis.views.player

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

/** Hosts the player; it plays what IntentStore.model / IntentStore.playable hold. */
class PlayerActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ExoPlayerBackFragment())
                .commit()
        }
    }
}
