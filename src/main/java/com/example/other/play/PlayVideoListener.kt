/*
 * Reacts to GSY player lifecycle callbacks and drives the call state of PlayVideoNewActivity.
 * onPrepared may enable the fake chat input, marks the call as started in CommonConfig, and starts
 * a countdown chosen by call type that ends in BlurTimeoutAction or PausePlayAction. It then swaps
 * the connect layout for the play layout and defers to the base class. onAutoComplete routes the
 * end of playback by call type and restores the blur overlay. BlurTimeoutAction and
 * ReleasePlayerRunnable also call onAutoComplete directly, with a URL that may be null.
 */
package com.example.other.play

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.CommonConfig
import com.example.config.setSingleClickListener
import com.example.config.base.SoundPoolManager
import com.example.config.view.CannotInputEditText
import com.example.other.R
import com.shuyu.gsyvideoplayer.GSYVideoManager

class PlayVideoListener(val activity: PlayVideoNewActivity) : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
    override fun onPrepared(url: String?, vararg objects: Any?) {
        // The fake input is set up only when the current call mode is listed in fakeChatModes and
        // chat has not started. A null call mode is matched as an empty string.
        if (CommonConfig.instance.fakeChatModes != null && (CommonConfig.instance.fakeChatModes ?: throw NullPointerException()).contains(
                activity.getCallMode().orEmpty()
            ) && !activity.hasChatStarted()
        ) {
            val editText = activity.findViewById<CannotInputEditText>(R.id.edit_fake)
            if (editText != null) {
                editText.setVisibility(View.VISIBLE)
            }

            val actEditText = activity.findViewById<CannotInputEditText>(R.id.edit_fake)
            if (actEditText != null) {
                actEditText?.setSingleClickListener { FakeEditClickAction(this).invoke(it) }
            }


            val socketManager = activity.presenter
            socketManager?.loadHistory(activity.getCallMode())

            activity.setTalkingFlag(true)

        }
        CommonConfig.instance.updateAuthorId(activity.getAuthorId())
        activity.updateCallStatus()

        var duration = 0L

        when (activity.getCallType()) {
            "freeVideo" -> {
                // playSec is in seconds, so playSec 30 gives a 30000 ms countdown before
                // BlurTimeoutAction runs. A missing bean gives 0 ms.
                duration = (activity.getVideoCallBean()?.playSec ?: 0) * 1000L
                PlayVideoNewActivity.callStartCountdown(activity, duration, BlurTimeoutAction(this))
                activity.findViewById<ImageView>(R.id.isFree)?.visibility = View.VISIBLE
            }

            "blurVideo" -> {
                duration = (activity.getVideoCallBean()?.playSec ?: 0) * 1000L
                // Same duration rule, but expiry runs PausePlayAction. The isFree badge is visible
                // only for free video.
                PlayVideoNewActivity.callStartCountdown(activity, duration, PausePlayAction(this))
                activity.findViewById<ImageView>(R.id.isFree)?.visibility = View.INVISIBLE
            }

            else -> {
                activity.findViewById<ImageView>(R.id.isFree)?.visibility = View.INVISIBLE
            }
        }

        // SoundPoolManager is paused here and again in onStartPrepared.
        SoundPoolManager.instance.pause()

        CommonConfig.instance.isRead = true

        CommonConfig.instance.setInCall(true)

        val connectLayoutOther: ConstraintLayout? =
            activity.findViewById<ConstraintLayout>(R.id.connect_layout)
        connectLayoutOther?.let {
            // The layouts are swapped only while the connect layout is visible. Once it is GONE, a
            // later onPrepared leaves the play layout as it is.
            if (it.visibility == View.VISIBLE) {
                // 当前为拨打界面
                val connectLayout: ConstraintLayout? =
                    activity.findViewById<ConstraintLayout>(R.id.connect_layout)
                connectLayout?.visibility = View.GONE

                val playLayout: ConstraintLayout? =
                    activity.findViewById<ConstraintLayout>(R.id.play_layout)
                playLayout?.visibility = View.VISIBLE
            }
        }

        val global = GSYVideoManager.instance()
        // Player output is muted for every call mode except "chatGirl", a null mode included.
        global.setNeedMute("chatGirl" != activity.getCallMode())
        // If there is no girl, the null authorId becomes the string "null" through toString().
        CommonConfig.instance.recordCallStart(activity.getGirl()?.authorId.toString(), activity.getPageName())

        activity.setBlurStartTime(System.currentTimeMillis())

        // onPlayStart runs before the base callback, and the free countdown starts only after
        // both.
        PlayVideoNewActivity.onPlayStart(activity)
        super.onPrepared(url, *objects)
        activity.startFreeCountdown()
    }

    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        // isRead goes back to false, undoing onPrepared. Free video ends through onFreeVideoEnd,
        // pay video opens the rating dialog, and every other call type finishes the activity.
        CommonConfig.instance.isRead = false
        when (activity.getCallType()) {
            "freeVideo" -> {
                PlayVideoNewActivity.onFreeVideoEnd(activity)
            }

            "payVideo" -> {
                PlayVideoNewActivity.callShowRatingDialog(activity, activity.getAuthorId(), false)
            }

            else -> activity.finish()
        }
        // These steps run for every call type, even after finish() has been called.
        PlayVideoNewActivity.onPlayEnd(activity)
        activity.findViewById<ImageView>(R.id.live_blur)?.alpha = 1f
        super.onAutoComplete(url, *objects)
    }

    override fun onStartPrepared(url: String?, vararg objects: Any?) {
        // The base callback runs first, then SoundPoolManager is paused.
        super.onStartPrepared(url, *objects)
        SoundPoolManager.instance.pause()
    }
}
