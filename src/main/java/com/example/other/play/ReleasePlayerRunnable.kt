/*
 * Delayed task scheduled by BlurTimeoutAction. It logs, releases the player, reports completion
 * through the listener's onAutoComplete, then clears the activity's pending runnable.
 */
package com.example.other.play

import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.Logger
import com.example.other.R

class ReleasePlayerRunnable(private val blurTimeout: BlurTimeoutAction) : Runnable {
    override fun run() {
        Logger.log(blurTimeout.videoListener.activity.getLogTag(), "mock_stream_camera.release()")
        blurTimeout.videoListener.activity.findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).release()
        // A null or empty list gives a null URL.
        val videoUrl = blurTimeout.videoListener.activity.getVideoCallBean()?.video?.playUrlList?.firstOrNull()
        blurTimeout.videoListener.onAutoComplete(videoUrl, null)
        // The pending runnable is cleared last, so it is still set while onAutoComplete runs.
        blurTimeout.videoListener.activity.setPendingRunnable(null)
    }
}
