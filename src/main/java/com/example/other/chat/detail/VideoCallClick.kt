/*
 * Click handler for the video-call icon that starts a call with the fragment's girl, doing nothing
 * when none is loaded. Only when the user is within quota and can afford coinsPerVideoCall does it
 * first show a centered VideoCallPopup built from a GirlProfile; otherwise the call starts at
 * once.
 */
package com.example.other.chat.detail

import android.view.Gravity
import android.widget.ImageView
import com.example.config.CommonConfig
import com.example.config.log.umeng.log.ConnectingLogger
import com.example.config.log.umeng.log.VideoCallConst
import com.example.other.profile.GirlProfile
import com.example.other.profile.ProfileListener
import com.example.other.profile.VideoCallPopup

internal class VideoCallClick(private val fragment: ChatFragment) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        val girl = fragment.girl ?: return
        if (CommonConfig.getInstance().isWithinQuota) {
            if (CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
                val profile = GirlProfile().apply { bindGirl(girl) }
                val popup = fragment.activity?.let {
                    VideoCallPopup.createPopup(it, profile, object : ProfileListener {
                        // Hiding the popup starts the call and logs got-it; showing it logs a
                        // cancel, as wired here.
                        override fun onHide() {
                            ChatFragment.triggerVideoCall(fragment, girl)
                            ConnectingLogger.logGotItConnecting(girl.authorId, VideoCallConst.name)
                        }

                        override fun onShow() {
                            ConnectingLogger.logCancelConnecting(girl.authorId, VideoCallConst.name)
                        }
                    })
                }
                // With no activity the popup is null, so nothing shows and no call starts.
                popup?.showAtLocation(fragment.view, Gravity.CENTER, 0, 0)
            } else {
                ChatFragment.triggerVideoCall(fragment, girl)
            }
        } else {
            ChatFragment.triggerVideoCall(fragment, girl)
        }
    }
}
