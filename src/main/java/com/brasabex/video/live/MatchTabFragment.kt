package com.brasabex.video.live

import android.content.Intent
import android.os.Bundle
import com.brasabex.video.live.live.LiveActivity
import com.example.config.config.RoomShareData
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * The home "Call" tab: the match start screen whose button, once the camera is allowed, opens
 * the online match call with the room data.
 */
class MatchTabFragment : MatchStartFragment() {

    override fun openMatchActivity() {
        val intent = Intent(requireContext(), LiveActivity::class.java)
        intent.putExtra("data", RoomShareData.getRoom())
        startActivity(intent)
    }

    /** The bus finds only the subscriber methods a class declares itself. */
    @Subscribe(tags = [Tag("SHOW_FREE_TIMES_FINISH")], thread = EventThread.MAIN_THREAD)
    override fun showFreeTimesFinish(arg: String) = super.showFreeTimesFinish(arg)

    companion object {
        fun newInstance(): MatchTabFragment = MatchTabFragment().apply { arguments = Bundle() }
    }
}
