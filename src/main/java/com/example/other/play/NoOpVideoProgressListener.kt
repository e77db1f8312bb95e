/*
 * Progress listener for the GSY video player that ignores every progress update it receives.
 */
package com.example.other.play

object NoOpVideoProgressListener : com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener {
    override fun onProgress(
        buffered: Int,
        buffPoint: Int,
        msDuration: Int,
        progress: Int
    ) {
    }
}
