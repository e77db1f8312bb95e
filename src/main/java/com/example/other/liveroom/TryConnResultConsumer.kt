/*
 * Handles the server reply to a live-connection attempt. A nonzero outer response code or missing
 * data ends the call with no effect. A positive inner data code stores the per-minute coin price,
 * resets room state, switches to the returned stream and swaps the camera views. Any other inner
 * code marks playback DOWN and shows a popup anchored on mike_iv. In that popup, confirm offers a
 * recharge only when the inner code is 0.
 */
package com.example.other.liveroom

import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.config.ConfigApplication
import com.example.config.model.CommonResponseT
import com.example.config.model.liveroom.TryConnResult
import com.example.other.R
import io.reactivex.functions.Consumer
import ui.notify.NotificationPopup

internal class TryConnResultConsumer(private val activity: LiveRoomActivity) :
    Consumer<CommonResponseT<TryConnResult>> {
    override fun accept(response: CommonResponseT<TryConnResult>) {
        // The outer response code is checked first; the inner data.code decides success or failure
        // only once this is 0.
        if (response.code != 0) {
            return
        }
        val data = response.data ?: return
        // Code 1 takes the connect path; code 0 shows the popup with a recharge on confirm; code
        // -2 shows the popup with a confirm that does nothing.
        if (data.code > 0) {
            activity.setConnectTime(data.coinsPerConnMin)
            // Room state is reset before the streamer change so the new stream id is applied to
            // the reset room.
            LiveRoomActivity.resetRoomState(activity)
            LiveRoomActivity.onStreamerChanged(activity, data.streamId)
            // Each view lookup is null-safe, so a missing view skips only its own visibility
            // change.
            activity.findViewById<TextureView>(R.id.live_user_camera)?.let {
                it.visibility = View.GONE
            }
            activity.findViewById<FrameLayout>(R.id.live_user_camera_fl)?.let {
                it.visibility = View.VISIBLE
            }
            activity.findViewById<AppCompatTextView>(R.id.connect_status_tv)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            // The play state is set before the popup is built, so it stays DOWN even if showing
            // the popup fails.
            activity.playState = ConfigApplication.PlayState.DOWN
            val popup = NotificationPopup.create(
                activity,
                data.desc ?: "",
                TryConnCancelAction,
                {
                    if (data.code == 0) {
                        // A null entry, streamer info or udid is passed to showBuyPopup as null.
                        val streamerUdid = activity.enterLive?.streamerInfo?.udid
                        activity.showBuyPopup(
                            "",
                            1,
                            isFirstRecharge = true,
                            isConnPrice = false,
                            streamerUdid
                        )
                    }
                },
                true,
                false,
                titleText = "Join Live Connection"
            )
            // A show failure is printed and dropped, and the DOWN state stays in place.
            try {
                activity.findViewById<ImageView>(R.id.mike_iv)?.let {
                    popup.show(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
