package com.example.other.author

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.example.config.BusAction
import com.example.config.base.BaseActivity
import com.example.config.model.Girl
import com.example.other.R
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.profile.ranking.GirlRankFragment

/**
 * The author page: hosts [AuthorFragment] with the intent's extras (the AuthorFragment.ARG_*_KEY
 * keys its callers put). Her rank badge opens her senders' ranking over the page; back returns to it.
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

    /** The badge of the page the user is on (the shown one; pages below it stay as they are). */
    @Subscribe(tags = [Tag(BusAction.CHARGE_RANK_JUMP)], thread = EventThread.MAIN_THREAD)
    fun showRank(girl: Girl) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        supportFragmentManager.beginTransaction()
            .add(R.id.container, GirlRankFragment.newInstance(girl))
            .addToBackStack(null)
            .commit()
    }
}
