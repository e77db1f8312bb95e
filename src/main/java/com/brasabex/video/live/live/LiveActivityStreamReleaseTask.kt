/*
 * The delayed step of the free-mode timeout: it releases the mock stream video, runs the
 * listener's end-of-call path with the first play URL, then clears the activity's pendingTask.
 */
package com.brasabex.video.live.live

import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.Logger
import com.brasabex.video.live.R

class LiveActivityStreamReleaseTask(private val action: LiveActivityFreeTimeoutAction) : Runnable {
    override fun run() {
        Logger.log(action.listener.activity.streamId, "mock_stream_camera.release()")
        action.listener.activity.findViewById<NoLoadWithDoubleUrlVideo>(R.id.mock_stream_camera).release()
        val playerListener = action.listener
        playerListener.onAutoComplete(playerListener.bean?.playUrlList?.firstOrNull(), null)
        action.listener.activity.pendingTask = null
    }
}
