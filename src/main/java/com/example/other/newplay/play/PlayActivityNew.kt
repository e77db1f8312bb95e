/*
 * Hosts PlayFragment, built from the intent extras, in R.id.container; it is added only on first
 * creation, and commitNow attaches it before onCreate returns.
 */
package com.example.other.newplay.play

import android.os.Bundle
import com.example.config.base.BaseActivity
import com.example.other.R

class PlayActivityNew : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)
        val intent = intent
        val args = intent.extras
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PlayFragment.newInstance(args))
                .commitNow()
        }
    }
}
