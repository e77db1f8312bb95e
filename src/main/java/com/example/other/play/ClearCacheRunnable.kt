/*
 * Plays the call sound through the shared SoundPoolManager instance when run.
 */
package com.example.other.play

import com.example.config.base.SoundPoolManager

internal object ClearCacheRunnable : Runnable {
    override fun run() {
        SoundPoolManager.getInstance().playCallSound()
    }
}
