package com.example.other.profile

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.ImageLoader
import com.example.other.R

/**
 * The coin notice shown before a video call: her avatar, name and price per minute. "Got it"
 * reports [ProfileListener.onHide] (the caller starts the call), "Cancel" reports
 * [ProfileListener.onShow]; both close the popup.
 */
object VideoCallPopup {

    /** Null when the activity is going away; the caller shows the window. */
    @JvmStatic
    fun createPopup(activity: Activity, profile: GirlProfile, listener: ProfileListener): PopupWindow? {
        if (activity.isFinishing || activity.isDestroyed) return null
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_video_call, null)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val avatar = profile.avatarList?.firstOrNull()?.url
        if (!avatar.isNullOrBlank()) {
            ImageLoader.with(activity).load(avatar).into(view.findViewById<ImageView>(R.id.icon))
        }
        view.findViewById<TextView>(R.id.name).text = profile.nickname ?: ""
        view.findViewById<TextView>(R.id.price).text =
            activity.getString(R.string.video_call_price, profile.nickname ?: "", profile.coinsPerMin ?: 0)
        view.findViewById<Button>(R.id.cancel).setOnClickListener {
            popup.dismiss()
            listener.onShow()
        }
        view.findViewById<Button>(R.id.ok).setOnClickListener {
            popup.dismiss()
            listener.onHide()
        }
        return popup
    }
}
