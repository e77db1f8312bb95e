package com.example.other.author

import android.os.Bundle
import com.example.config.base.BaseActivity
import com.example.other.R

/**
 * The author page: hosts [AuthorFragment] with the intent's extras (the AuthorFragment.ARG_*_KEY
 * keys its callers put).
 */
class AuthorDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AuthorFragment.newInstance(intent.extras))
                .commitNow()
        }
    }
}
