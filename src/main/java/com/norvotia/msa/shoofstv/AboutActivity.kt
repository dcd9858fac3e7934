/*
 * Shows the shared About fragment full screen, adding it only on a fresh start because a recreated
 * activity gets it back from the fragment manager.
 */
package com.norvotia.msa.shoofstv

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.norvotia.msa.sc.core.fragments.AboutFragment

/**
 * Hosts the About screen.
 */
class AboutActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, AboutFragment()).commit()
    }
}
