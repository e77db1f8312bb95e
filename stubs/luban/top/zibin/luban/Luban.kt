// Stands in for Luban (top.zibin.luban.Luban), the image compression library: each loaded image is
// decoded with BitmapFactory (sampled down so its longer side stays near MAX_SIDE) and written again
// as JPEG into the target directory, on a background thread; the listener hears on the main looper.
// A file not larger than ignoreBy KB, or one the filter turns down, is handed back as it is.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Luban private constructor(builder: Builder) {
    private val context: Context? = builder.context
    private val paths: List<String> = ArrayList(builder.paths)
    private val ignoreSizeKb: Int = builder.ignoreSizeKb
    private val targetDir: String? = builder.targetDir
    private val renameListener: OnRenameListener? = builder.renameListener
    private val predicate: CompressionPredicate? = builder.predicate
    private val listener: OnCompressListener? = builder.listener

    private fun launch() {
        if (paths.isEmpty()) {
            // Luban reports an empty list as a NullPointerException with this message, not an
            // IllegalArgumentException.
            post { listener?.onError(IllegalArgumentException("image file cannot be null")) }
            return
        }
        for (path in paths) {
            post { listener?.onStart() }
            EXECUTOR.execute {
                try {
                    val result = compress(path)
                    post { listener?.onSuccess(result) }
                } catch (e: Throwable) {
                    post { listener?.onError(e) }
                }
            }
        }
    }

    private fun compress(path: String): File {
        val source = File(path)
        if (!source.isFile) throw IOException("no such file: $path")
        if (predicate != null && !predicate.apply(path)) return source
        if (source.length() <= ignoreSizeKb * 1024L) return source

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longer / (sample * 2) >= MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IOException("cannot decode image: $path")

        // Unlike Luban, which first turns a JPEG upright by its EXIF orientation, this stub writes
        // the bitmap as decoded, and Bitmap.compress writes no EXIF data, so a rotated photo comes
        // out turned.
        val out = outputFile(source)
        try {
            FileOutputStream(out).use { stream ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                    throw IOException("cannot encode image: $path")
                }
            }
        } finally {
            bitmap.recycle()
        }
        return out
    }

    private fun outputFile(source: File): File {
        val dir = targetDir?.takeIf { it.isNotBlank() }?.let { File(it) }
            ?: File(context?.cacheDir ?: File(System.getProperty("java.io.tmpdir")), DEFAULT_DISK_CACHE_DIR)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create directory: $dir")
        val renamed = renameListener?.rename(source.name)?.takeIf { it.isNotBlank() }
        val name = renamed ?: "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg"
        val out = File(dir, name)
        // never write over the source itself
        return if (out.canonicalPath == source.canonicalPath) File(dir, "luban_$name") else out
    }

    class Builder internal constructor(internal val context: Context?) {
        internal val paths = ArrayList<String>()
        internal var ignoreSizeKb = 100
        internal var targetDir: String? = null
        internal var renameListener: OnRenameListener? = null
        internal var predicate: CompressionPredicate? = null
        internal var listener: OnCompressListener? = null

        fun load(path: String): Builder = apply { paths.add(path) }

        fun load(file: File): Builder = apply { paths.add(file.absolutePath) }

        /** Files of at most [size] KB are not compressed. */
        fun ignoreBy(size: Int): Builder = apply { ignoreSizeKb = size }

        fun setTargetDir(targetDir: String?): Builder = apply { this.targetDir = targetDir }

        fun setRenameListener(listener: OnRenameListener?): Builder = apply { renameListener = listener }

        fun filter(predicate: CompressionPredicate?): Builder = apply { this.predicate = predicate }

        fun setCompressListener(listener: OnCompressListener?): Builder = apply { this.listener = listener }

        /** Compresses every loaded image in the background; each result reaches the listener. */
        fun launch() {
            Luban(this).launch()
        }
    }

    companion object {
        private const val DEFAULT_DISK_CACHE_DIR = "luban_disk_cache"
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60
        private val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "luban").apply { isDaemon = true }
        }

        @JvmStatic
        fun with(context: Context?): Builder = Builder(context)

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }
}
