package com.example.other.play

/**
 * Progress listener that ignores every buffering and progress value it receives.
 */
object NoOpVideoProgressListener : com.shuyu.gsyvideoplayer.f.d_2 {
    override fun a(
        buffered: Int,
        buffPoint: Int,
        msDuration: Int,
        progress: Int
    ) {
    }
}
