/*
 * Callback run when the blur-video countdown ends. It pauses the player if one is found, shows the
 * blur view, then calls buyAndFinish with "coinsPerVideoCall", 1, true, true.
 */
package com.example.other.play

import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.other.R

class PausePlayAction(private val videoListener: PlayVideoListener) : () -> Unit {
    fun runPlayCallback() {
        val play = videoListener.activity
        play.findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.onVideoPause()
        play.showBlurView()
        play.buyAndFinish("coinsPerVideoCall", 1, true, true)
    }

    override fun invoke() {
        runPlayCallback()
    }
}
