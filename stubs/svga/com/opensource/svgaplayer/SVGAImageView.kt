// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the view that plays an SVGADrawable. No
// frames are drawn: startAnimation() reports step 0 at once, then each loop's last step, and
// onRepeat or (after [loops] loops, 0 meaning forever) onFinished after the movie's time.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    var loops = 0
    var callback: SVGACallback? = null
    var isAnimating = false
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var loopsPlayed = 0
    private val loopEnd = Runnable { onLoopEnd() }

    fun startAnimation() {
        val drawable = drawable as? SVGADrawable ?: return
        handler.removeCallbacks(loopEnd)
        isAnimating = true
        loopsPlayed = 0
        drawable.currentFrame = 0
        callback?.onStep(0, 0.0)
        handler.postDelayed(loopEnd, drawable.videoItem.durationMillis)
    }

    private fun onLoopEnd() {
        val drawable = drawable as? SVGADrawable ?: return
        val last = (drawable.videoItem.frames - 1).coerceAtLeast(0)
        drawable.currentFrame = last
        callback?.onStep(last, 1.0)
        loopsPlayed++
        if (loops > 0 && loopsPlayed >= loops) {
            isAnimating = false
            callback?.onFinished()
        } else {
            callback?.onRepeat()
            handler.postDelayed(loopEnd, drawable.videoItem.durationMillis)
        }
    }
}
