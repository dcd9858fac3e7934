/*
 * Launcher screen that fills the window with the home fragment, added only on first creation so a
 * restore keeps one copy.
 */
package com.norvotia.msa.shoofstv

import android.os.Bundle

/**
 * The launcher: hosts the home screen.
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MainFragment()).commit()
    }
}
