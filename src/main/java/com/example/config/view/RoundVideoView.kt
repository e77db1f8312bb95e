/*
 * A GSYVideoPlayer subclass that clips itself to a rounded rectangle and routes its video manager,
 * release, full-screen and small-window calls through PlayerHolder.videoPlayerManager, keyed by a
 * string built from the play position and tag. The corner radius comes from the
 * video_corner_radius attribute and feeds an outline provider, and setRadius invalidates the
 * outline so a new radius takes effect. It uses the empty_control_video layout, clears the audio
 * focus listener after the base init, and turns off the seek, volume and brightness touch
 * gestures.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.example.config.R
import com.example.config.player.PlayerHolder
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

class RoundVideoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : StandardGSYVideoPlayer(context, attrs) {

    private var cornerRadius: Int

    fun getRadius(): Int {
        return cornerRadius
    }

    fun setRadius(radius: Int) {
        cornerRadius = radius
        invalidateOutline()
    }

    init {
        val typedArray = context?.obtainStyledAttributes(
            attrs,
            R.styleable.RoundVideoView, 0, 0
        )
        // A missing attribute gives a radius of 0, which leaves the corners square.
        cornerRadius = typedArray?.getDimensionPixelSize(
            R.styleable.RoundVideoView_video_corner_radius, 0
        )!!
        typedArray.recycle()

        // The outline spans the measured size, and clipToOutline below makes drawing follow it.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    Rect(0, 0, view.measuredWidth, view.measuredHeight),
                    cornerRadius.toFloat()
                )
            }
        }
        clipToOutline = true
    }

    private val keyPrefix = "RoundVideoView"

    override fun init(context: Context?) {
        super.init(context)
        onAudioFocusChangeListener = null
    }

    override fun showSmallVideo(
        size: Point?,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        // The small-window player has its start button hidden and then dropped.
        val player = super.showSmallVideo(size, actionBar, statusBar) as RoundVideoView
        player.mStartButton.visibility=View.GONE
        player.mStartButton=null

        return player
    }

    /**
     * Builds the key by concatenation, so position 3 and tag "feed" give "RoundVideoView3feed"; a
     * position of -22 or an empty tag is logged as an error, but a key is still returned.
     */
    fun getKey(): String? {
        if (mPlayPosition == -22) {
            Debuger.printfError(
                (RoundVideoView::class.java.simpleName
                        + " used getKey() ******* PlayPosition never set. ********")
            )
        }
        if (TextUtils.isEmpty(mPlayTag)) {
            Debuger.printfError(
                (RoundVideoView::class.java.getSimpleName()
                        + " used getKey() ******* PlayTag never set. ********")
            )
        }
        return keyPrefix + mPlayPosition + mPlayTag
    }

    override fun getGSYVideoManager(): GSYVideoViewBridge? {
        // The manager for this key gets the application context before it is returned.
        PlayerHolder.videoPlayerManager.getManager(getKey()!!).initContext(context.applicationContext)
        return PlayerHolder.videoPlayerManager.getManager(getKey())
    }

    override fun releaseVideos() {
        PlayerHolder.videoPlayerManager.releaseVideos(getKey())
    }

    override fun getFullId(): Int {
        return PlayerHolder.videoPlayerManager.getFullId()
    }

    override fun getSmallId(): Int {
        return PlayerHolder.videoPlayerManager.getSmallId()
    }

    override fun backFromFull(context: Context?): Boolean {
        return PlayerHolder.videoPlayerManager.backFromFull(context, getKey())
    }

    override fun getLayoutId(): Int {
        return R.layout.empty_control_video
    }

    override fun startWindowFullscreen(
        context: Context?,
        actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        return super.startWindowFullscreen(context, actionBar, statusBar) as RoundVideoView

    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        // The flags are reset after the base logic runs, so they override its gesture decisions
        // for this move.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        //不给触摸快进，如果需要，屏蔽下面
        mChangePosition = false
        //不给触摸音量，如果需要，屏蔽下面
        mChangeVolume = false
        //不给触摸亮度，如果需要，屏蔽下面
        mBrightness = false
    }
}
