/*
 * Callback run when the free-video countdown ends: it shows the blur view, then ends the preview
 * either at once or after a further delay taken from the call bean's blurSec.
 */
package com.example.other.play

import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.ThreadUtils
import com.example.other.R

class BlurTimeoutAction(val videoListener: PlayVideoListener) : () -> Unit {
    fun runBlurCallback() {
        val play = videoListener.activity
        play.showBlurView()
        val videoCallModel = play.getVideoCallBean()
        val playSec = videoCallModel?.blurSec ?: 0
        // For example, blurSec 5 schedules a ReleasePlayerRunnable after 5000 ms and stores it as
        // the pending runnable. blurSec 0, or a missing bean, releases the player now and reports
        // completion with the first play URL. A negative value does neither.
        if (playSec > 0) {
            play.setPendingRunnable(ReleasePlayerRunnable(this))
            ThreadUtils.postDelayed(play.getPendingRunnable(), playSec * 1000L)
        } else if (playSec == 0) {
            play.findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).release()
            val videoUrl = videoListener.activity.getVideoCallBean()?.video?.playUrlList?.firstOrNull()
            videoListener.onAutoComplete(videoUrl, null)
        }
    }

    override fun invoke() {
        runBlurCallback()
    }
}
