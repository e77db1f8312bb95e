/*
 * Runs when the blur-mode play timer ends: it pauses the mock stream video if it is in the layout,
 * tells the activity that play time is up, then opens the per-call coins dialog.
 */
package com.brasabex.video.live.live

import com.example.cache.NoLoadWithDoubleUrlVideo
import com.brasabex.video.live.R

class LiveActivityBlurTimeoutAction(private val listener: LiveActivityPlayerListener) : () -> Unit {
    override fun invoke() {
        onBlurCountdownEnd()
    }

    fun onBlurCountdownEnd() {
        listener.activity.findViewById<NoLoadWithDoubleUrlVideo>(R.id.mock_stream_camera)?.onVideoPause()
        listener.activity.onPlayTimeUp()
        val type = "coinsPerVideoCall"
        listener.activity.showCoinsDialog(type, 1, true)
    }
}
