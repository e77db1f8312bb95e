/*
 * Hosts a single AddFragment in R.id.container and requests full screen before the base onCreate
 * runs.
 */
package com.example.config.coin

import android.os.Bundle
import com.example.coin.ui.add.AddFragment
import com.example.config.R
import com.example.config.base.BaseActivity

class AddActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(true)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.add_activity)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AddFragment.newInstance())
                .commitNow()
        }
    }
}
