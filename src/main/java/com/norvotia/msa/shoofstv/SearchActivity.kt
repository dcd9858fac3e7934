/*
 * Shows NewSearchFragment filling the window of a BaseActivity.
 */
package com.norvotia.msa.shoofstv

import android.os.Bundle

/**
 * Hosts the search screen.
 */
class SearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, NewSearchFragment()).commit()
    }
}
