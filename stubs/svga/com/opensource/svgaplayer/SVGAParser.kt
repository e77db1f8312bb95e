// Stand-in for SVGAPlayer (com.opensource.svgaplayer), the SVGA animation renderer: a parser that
// reads a movie's size and time (SVGA 1.x: a zip whose movie.spec JSON holds
// movie.viewBox.width/height, movie.fps and movie.frames) and draws nothing.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream

class SVGAParser(context: Context) {
    private val context = context.applicationContext ?: context

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    /** Reads assets/[name] off the main thread; the answer comes on the main looper. */
    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        worker.execute {
            val movie = try {
                context.assets.open(name).use { read(ZipInputStream(it)) }
            } catch (e: Exception) {
                null
            }
            main.post { if (movie != null) callback?.onComplete(movie) else callback?.onError() }
        }
    }

    private fun read(zip: ZipInputStream): SVGAVideoEntity? {
        var entry = zip.nextEntry
        while (entry != null) {
            if (entry.name == "movie.spec") {
                val movie = JSONObject(zip.readBytes().toString(Charsets.UTF_8)).getJSONObject("movie")
                val box = movie.getJSONObject("viewBox")
                return SVGAVideoEntity(box.getDouble("width"), box.getDouble("height"), movie.getInt("fps"), movie.getInt("frames"))
            }
            entry = zip.nextEntry
        }
        return null
    }

    private companion object {
        val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "svga-parser").apply { isDaemon = true } }
        val main = Handler(Looper.getMainLooper())
    }
}
