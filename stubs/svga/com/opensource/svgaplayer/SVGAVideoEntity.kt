// Stand-in for SVGAPlayer (com.opensource.svgaplayer): a parsed movie, its size, frame rate and
// frame count.
package com.opensource.svgaplayer

class SVGAVideoEntity(val width: Double, val height: Double, val FPS: Int, val frames: Int) {
    /** The movie's time in ms, e.g. 40 frames at 20 fps is 2000 ms. */
    val durationMillis: Long
        get() = if (FPS <= 0) 0L else frames * 1000L / FPS
}
