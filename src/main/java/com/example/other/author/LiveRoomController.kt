package com.example.other.author

import android.app.Activity
import android.view.TextureView
import android.view.View
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.ZegoEngineHolder
import com.example.config.model.liveroom.RoomInfo
import com.example.config.view.DragLayout
import im.zego.zegoexpress.entity.ZegoCanvas

/**
 * A small live preview of the room she is live in, in a window the user can drag: the room's
 * stream plays into the texture view for the room's preview seconds, and a tap on it runs onClick.
 */
class LiveRoomController {
    private var textureView: TextureView? = null
    private var dragLayout: DragLayout? = null
    private var roomInfo: RoomInfo? = null
    private var playing = false
    private val stopTask = Runnable { pause() }

    fun bind(textureView: TextureView?, dragLayout: DragLayout?, activity: Activity?, roomInfo: RoomInfo, onClick: () -> Unit) {
        this.textureView = textureView
        this.dragLayout = dragLayout
        this.roomInfo = roomInfo
        textureView?.setOnClickListener { onClick() }
    }

    fun start() {
        val room = roomInfo ?: return
        val streamId = room.streamId
        if (streamId.isNullOrBlank() || textureView == null || playing) return
        dragLayout?.visibility = View.VISIBLE
        textureView?.visibility = View.VISIBLE
        ZegoEngineHolder.startPullStream(streamId, ZegoCanvas(textureView))
        playing = true
        Logger.log(TAG, "preview $streamId for ${room.playSec}s")
        ThreadUtils.postDelayed(stopTask, room.playSec * 1000L)
    }

    fun pause() {
        ThreadUtils.removeCallbacks(stopTask)
        if (!playing) return
        playing = false
        roomInfo?.streamId?.let { ZegoEngineHolder.stopPullStream(it) }
        dragLayout?.visibility = View.GONE
    }

    companion object {
        private const val TAG = "LiveRoomController"
    }
}
