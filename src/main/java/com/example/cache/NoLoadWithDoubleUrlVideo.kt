package com.example.cache

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.example.config.ImageLoader
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The player of a recorded call video: it holds the video's play URLs (the first is played, the
 * second is the fallback) and cover URLs, shows the cover or a picture until playback starts, and
 * remembers the video's id.
 */
class NoLoadWithDoubleUrlVideo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : StandardGSYVideoPlayer(context, attrs) {

    private var playUrls: ArrayList<String> = ArrayList()
    private var coverUrls: ArrayList<String> = ArrayList()
    private val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    /** The id of the video set up last; 0 when none. */
    var videoId: Long = 0L

    init {
        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPlayUrlList(urls: ArrayList<String>) {
        playUrls = urls
    }

    fun setCoverUrlList(urls: ArrayList<String>) {
        coverUrls = urls
        cover.visibility = View.VISIBLE
        coverUrls.firstOrNull()?.let { ImageLoader.with(context).load(it).into(cover) }
    }

    /** Plays the first play URL (the second when the first is missing). */
    fun startPlay() {
        val url = playUrls.firstOrNull { it.isNotEmpty() } ?: return
        setUp(url, true, "")
        cover.visibility = View.GONE
        startPlayLogic()
    }

    fun resumePlay() {
        onVideoResume()
    }

    /** Shows the picture [url] in place of a video, with [placeholderRes] while it loads and [errorRes] on failure. */
    fun loadVideo(url: String, placeholderRes: Int, errorRes: Int) {
        cover.visibility = View.VISIBLE
        ImageLoader.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(cover)
    }
}
