/*
 * Runs when the free-play timer ends: it shows the gift tip, tells the activity that play time is
 * up, then ends the stream according to the call's blurSec.
 */
package com.brasabex.video.live.live

import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.ThreadUtils
import com.brasabex.video.live.R

class LiveActivityFreeTimeoutAction(val listener: LiveActivityPlayerListener) : () -> Unit {
    override fun invoke() {
        onCountdownEnd()
    }

    fun onCountdownEnd() {
        listener.activity.showTip("giftTip")
        listener.activity.onPlayTimeUp()
        val call = listener.activity.getVideoCall()
        val blurSec = call?.blurSec ?: 0
        // A blurSec of 5 stores a release task and posts the activity's runnable 5000 ms later. A
        // value of 0, or no call at all, releases the video and ends the call at once. A negative
        // value does nothing more.
        if (blurSec > 0) {
            listener.activity.pendingTask = LiveActivityStreamReleaseTask(this)
            ThreadUtils.postDelayed(listener.activity.runnable, blurSec.toLong() * 1000)
        } else if (blurSec == 0) {
            listener.activity.findViewById<NoLoadWithDoubleUrlVideo>(R.id.mock_stream_camera).release()
            val playerListener = listener
            playerListener.onAutoComplete(playerListener.bean?.playUrlList?.firstOrNull(), null)
        }
    }
}
