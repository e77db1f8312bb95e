package com.example.config.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import com.example.config.R
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

/**
 * The video manager of one player key (RoundVideoView's prefix + position + tag): each key plays
 * one video at a time, so the rows of a list play side by side. The companion keeps every key's
 * holder.
 */
class PlayerHolder : GSYVideoBaseManager() {
    /** Set when a row starts its video; resumeAll resumes only these. */
    private var playing = false

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    val playPosition: Int
        get() = listener?.playPosition ?: -1

    val playTag: String
        get() = listener?.playTag ?: ""

    override fun releaseMediaPlayer() {
        playing = false
        super.releaseMediaPlayer()
    }

    class VideoPlayerManager {
        fun getManager(key: String?): PlayerHolder = holders.getOrPut(key.orEmpty()) { PlayerHolder() }

        fun releaseVideos(key: String?) {
            holders[key.orEmpty()]?.releaseMediaPlayer()
        }

        fun getFullId(): Int = R.id.custom_full_id

        fun getSmallId(): Int = R.id.custom_small_id

        /** Closes the full-screen copy of the key's player, if one shows. */
        fun backFromFull(context: Context?, key: String?): Boolean {
            var ctx = context
            while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
            val content = (ctx as? Activity)?.findViewById<ViewGroup>(android.R.id.content) ?: return false
            val full = content.findViewById<GSYBaseVideoPlayer>(getFullId()) ?: return false
            if (holders[key.orEmpty()]?.listener() != full) return false
            full.onBackFullscreen()
            return true
        }
    }

    class PlayerCache {
        val players: MutableMap<String, PlayerHolder>
            get() = holders

        fun removePlayer(key: String) {
            holders[key]?.releaseMediaPlayer()
        }

        fun clearPlayers() {
            holders.values.forEach { it.releaseMediaPlayer() }
            holders.clear()
        }

        fun pauseAll() {
            holders.values.forEach { it.pause() }
        }

        fun resumeAll() {
            holders.values.filter { it.playing }.forEach { it.resume() }
        }
    }

    companion object {
        private val holders = LinkedHashMap<String, PlayerHolder>()

        val videoPlayerManager = VideoPlayerManager()

        val playerCache = PlayerCache()

        @JvmStatic
        fun getHolders(): MutableMap<String, PlayerHolder> = holders
    }
}
