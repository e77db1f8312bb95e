/*
 * Follows the mock stream player's lifecycle for a LiveActivity: onPrepared starts the call and
 * onAutoComplete ends it. On prepare it records callStartTime, sets muting, starts the play timer
 * for the call's mode, and either reveals the live screen or stops playback. The free-mode timeout
 * action and its release task call onAutoComplete directly, so the end-of-call path runs both when
 * playback completes and when a free period runs out.
 */
package com.brasabex.video.live.live

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.VideoCallBean
import com.brasabex.video.live.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import org.json.JSONException
import org.json.JSONObject

class LiveActivityPlayerListener(
    val activity: LiveActivity,
    val bean: VideoCallBean.VideoBean?
) :

    GSYSampleCallBack() {

    override fun onStartPrepared(s: String?, vararg objects: Any?) {
        super.onStartPrepared(s, *objects)
    }


    override fun onAutoComplete(s: String?, vararg objects: Any?) {
        super.onAutoComplete(s, *objects)
        Logger.log(activity.streamId, "onAutoComplete")
        val obj = JSONObject()
        val currentTimeMillis = System.currentTimeMillis()
        var duration: Long = 0
        // Without a recorded start time, the duration stays 0.
        if (activity.callStartTime > 0) {
            duration = currentTimeMillis - activity.callStartTime
        }
        // If building the event throws JSONException, the exception is printed and the event is
        // not tracked, but the call still ends below.
        try {
            obj.put("msg", activity.getVideoCall()?.girlId)
            obj.put("task_result", "${activity.isChatEnabled}")
            obj.put("source_channel", "video_chat")
            obj.put("library", activity.getVideoCall()?.videoCallType)
            // The duration is sent in whole seconds, so 95400 ms becomes 95.
            obj.put("duration_time", duration / 1000)
            EventLogger.instance
                .trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The call mode is read from avatarUrl: freeVideo ends through onFreeVideoEnded, while
        // payVideo and every other value end through onCallEnded(false).
        when (activity.avatarUrl) {
            "payVideo" -> activity.onCallEnded(false)
            "freeVideo" -> activity.onFreeVideoEnded()
            else -> activity.onCallEnded(false)
        }
        // Puts the blur overlay back to fully opaque after the call has ended.
        activity.findViewById<ImageView>(R.id.live_blur)?.alpha = 1.0f
    }

    override fun onPrepared(s: String?, vararg objects: Any?) {
        Logger.log(activity.streamId, "onPrepared")
        val fakeInput = activity.findViewById<EditText>(R.id.edit_fake)
        fakeInput.visibility = View.VISIBLE
        CommonConfig.getInstance().isOnline = true
        activity.callStartTime = System.currentTimeMillis()
        // Sound is on only when the call's user type is chatGirl; any other type, or no call,
        // plays muted.
        if ("chatGirl" == activity.getVideoCall()?.userType) {
            GSYVideoManager.instance().setNeedMute(false)
        } else {
            GSYVideoManager.instance().setNeedMute(true)
        }
        activity.startFreeCountdown()
        activity.onPlayerPrepared()
        when (activity.avatarUrl) {
            "freeVideo" -> {
                activity.showTip("freeTip")
                // playSec is turned into milliseconds, so 30 becomes 30000; with no call the timer
                // gets 0.
                activity.startPlayTimer(
                    (activity.getVideoCall()?.playSec ?: 0).toLong() * 1000,
                    LiveActivityFreeTimeoutAction(this)
                )
                activity.findViewById<ImageView>(R.id.isFree)?.visibility = View.VISIBLE
            }
            "blurVideo" -> {
                activity.startPlayTimer(
                    (activity.getVideoCall()?.playSec ?: 0).toLong() * 1000,
                    LiveActivityBlurTimeoutAction(this)
                )
                activity.findViewById<ImageView>(R.id.isFree)?.visibility = View.INVISIBLE
            }
            else -> {
                activity.findViewById<ImageView>(R.id.isFree)?.visibility = View.INVISIBLE
            }
        }

        activity.startLocalPreview()
        // If the activity is closing by now, playback and the relay are stopped and no call-start
        // event is logged.
        if (activity.isFinishing || activity.isDestroyed) {
            activity.stopPlayback()
            activity.relayPauseStream()
            return
        }
        // Only when the loading overlay has been hidden does the call count as started: the girl
        // id is stored, callActive is set and the start event is tracked.
        if (activity.findViewById<ViewGroup>(R.id.live_loading).visibility != View.VISIBLE) {
            activity.getVideoCall()?.let {
                CommonConfig.getInstance().addGirlId(it.girlId)
            }
            activity.callActive = true
            val obj = JSONObject()
            try {
                obj.put("msg", activity.getVideoCall()?.girlId)
                obj.put("library", activity.getVideoCall()?.videoCallType)
                obj.put("source_channel", "video_chat")
                EventLogger.instance
                    .trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Swaps the screens: the live layout and the mock video appear, the loading views are
            // removed from layout, and the camera texture is hidden but keeps its space.
            activity.findViewById<ConstraintLayout>(R.id.live_layout)?.visibility = View.VISIBLE
            activity.findViewById<EditText>(R.id.edit_fake).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.liveloading2)?.visibility = View.GONE
            activity.findViewById<ImageView>(R.id.loading_hung_out)?.visibility = View.GONE
            activity.findViewById<NoLoadWithDoubleUrlVideo>(R.id.mock_stream_camera)?.visibility =
                View.VISIBLE
            activity.findViewById<TextureView>(R.id.live_stream_camera)?.visibility = View.INVISIBLE
        } else {
            // Loading screen still shown: the call did not start
            activity.stopPlayback()
            activity.relayPauseStream()
        }
    }
}
