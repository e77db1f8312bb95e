/*
 * Hosts the vertical play fragment and passes it the launching intent's extras. It pauses the
 * shared video player when destroyed, and shows purchase pop-ups in response to two bus events
 * while it is visible.
 */
package com.example.other.newplay.play.vertical

import android.os.Bundle
import com.example.config.base.BasePayActivity
import com.example.other.R
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class PlayVerticalActivity : BasePayActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_vertical_activity)
        val extras = intent.extras
        // On a restore the fragment manager brings back the existing fragment, so a new one is
        // added only on first creation; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PlayVerticalFragment.newInstance(extras))
                .commitNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("SPECIAL_UPDATE")])
    fun openBuyCountDown(action: String) {
        if (isActivityVisible()) {
            showBuyCountDown()
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("COIN_OUT_POP")])
    fun openCoinFinishPop(action: String) {
        if (isActivityVisible()) {
            showCoinFinishPop()
        }
    }
}
