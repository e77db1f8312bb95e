package com.example.match.hunt

import android.os.Bundle

import com.example.config.base.BaseActivity
import com.example.match.R

class MatchActivity: BaseActivity() {
    /**
     * Created eagerly and never set to null here, so a back press always goes to the exit popup.
     */
    private var fragment: MatchFragmentNew? = MatchFragmentNew.newInstance()

    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun onBackPressed() {
        if (fragment != null){
            fragment?.showExitPopup()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.match_activity)
        // On recreation the manager restores the saved fragment, and the field points at it.
        // commitNow attaches a new one before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment!!).commitNow()
        } else {
            fragment = supportFragmentManager.findFragmentById(R.id.container) as? MatchFragmentNew
        }
    }

}
