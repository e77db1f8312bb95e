/*
 * Shows a WebFragment for the URL passed in the "URL" intent extra. Back presses go first to the
 * fragment's web history, and the activity closes only when there is no page to go back to.
 */
package com.example.config.web

import android.os.Bundle
import com.example.config.R
import com.example.config.base.BaseActivity

class WebActivity : BaseActivity() {


    private var fragment: WebFragment? = null

    override fun isBackEnabled(): Boolean {
        return true
    }
    
    /**
     * Falls back to the default back behaviour when there is no fragment or goBackIfPossible
     * returns false.
     */
    override fun onBackPressed() {
        if (fragment != null){
            fragment?.let {
                if (!it.goBackIfPossible()) super.onBackPressed()
            }
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent?.extras?.getString("URL")

        setContentView(R.layout.activity_web)
        //创建fragment
        if (savedInstanceState == null) {
            fragment = WebFragment.FACTORY.newInstance(url ?: "")
            fragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNow()
            }
        } else {
            fragment = supportFragmentManager.findFragmentById(R.id.container) as? WebFragment
        }


    }



}
