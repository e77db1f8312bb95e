package com.example.cache

import android.content.Context
import com.example.config.Logger
import com.example.config.ThreadUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Fetches the start of a video before it plays, into the app's cache folder (one file per URL). */
class VideoCacheManager private constructor() {

    /** Caches the first [PRELOAD_BYTES] of [url] in the background; [link], [onDone] and [onError] may be null. */
    fun preload(context: Context, url: String?, link: String?, onDone: Runnable?, onError: Runnable?) {
        if (url.isNullOrEmpty()) return
        val target = File(File(context.cacheDir, "video"), url.hashCode().toString())
        ThreadUtils.execute(Runnable {
            try {
                if (!target.exists()) {
                    target.parentFile?.mkdirs()
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.setRequestProperty("Range", "bytes=0-${PRELOAD_BYTES - 1}")
                    connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
                }
                onDone?.run()
            } catch (e: Exception) {
                Logger.log("VideoCacheManager", "preload failed: $url ${e.message}")
                target.delete()
                onError?.run()
            }
        })
    }

    companion object {
        private const val PRELOAD_BYTES = 512 * 1024
        private val shared = VideoCacheManager()

        @JvmStatic
        fun getInstance(): VideoCacheManager = shared
    }
}
