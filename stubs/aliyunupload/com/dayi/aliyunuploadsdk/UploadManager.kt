// Stands in for the Aliyun upload SDK's UploadManager (com.dayi.aliyunuploadsdk.UploadManager): it
// uploads one file by HTTP POST (its bytes as the body) to the app's server, `buggyjs/upload` under
// the app's base URL setting (com.example.config.ApiService.baseUrl()), and hands back the URL the
// server answers with (`data.url`). Callbacks come on the main looper.
package com.dayi.aliyunuploadsdk

import android.os.Handler
import android.os.Looper
import com.example.config.ApiService
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject

class UploadManager private constructor() {

    interface UploadCallback {
        /** Bytes sent so far of [total]. */
        fun onProgress(current: Long, total: Long)

        /** The URL the uploaded file is served at. */
        fun onSuccess(url: String?)

        fun onFailure(message: String?)
    }

    private var client: OkHttpClient? = null
    private val calls = HashSet<Call>()

    /** Gets the manager ready for uploads (called before each upload). */
    @Synchronized
    fun prepare() {
        if (client == null) {
            client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }

    /** Cancels the uploads under way and lets the client go; their callers hear onFailure. */
    @Synchronized
    fun release() {
        calls.forEach { it.cancel() }
        calls.clear()
        client = null
    }

    /**
     * Uploads the file at [path]; [objectKey] names it on the server (empty: the file's own name).
     */
    fun upload(objectKey: String, path: String, callback: UploadCallback) {
        val file = File(path)
        if (path.isEmpty() || !file.isFile) {
            post { callback.onFailure("file not found: $path") }
            return
        }
        val name = objectKey.ifEmpty { file.name }
        val url = (ApiService.baseUrl().trimEnd('/') + "/buggyjs/upload").toHttpUrlOrNull()
            ?.newBuilder()?.addQueryParameter("name", name)?.build()
        if (url == null) {
            post { callback.onFailure("bad upload address: ${ApiService.baseUrl()}") }
            return
        }
        val request = Request.Builder()
            .url(url)
            .post(file.asRequestBody(contentTypeOf(name).toMediaType()))
            .build()
        val call = synchronized(this) {
            prepare()
            client!!.newCall(request).also { calls.add(it) }
        }
        val total = file.length()
        post { callback.onProgress(0, total) }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                forget(call)
                post { callback.onFailure(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                forget(call)
                val answer = response.use { runCatching { it.code to (it.body?.string() ?: "") } }
                val (status, body) = answer.getOrElse { e ->
                    post { callback.onFailure(e.message ?: e.toString()) }
                    return
                }
                val json = runCatching { JSONObject(body) }.getOrNull()
                val fileUrl = json?.optJSONObject("data")?.optString("url")?.takeIf { it.isNotEmpty() }
                if (status == 200 && json?.optInt("code", -1) == 0 && fileUrl != null) {
                    post {
                        callback.onProgress(total, total)
                        callback.onSuccess(fileUrl)
                    }
                } else {
                    val msg = json?.optString("msg")?.takeIf { it.isNotEmpty() } ?: "upload failed: HTTP $status"
                    post { callback.onFailure(msg) }
                }
            }
        })
    }

    @Synchronized
    private fun forget(call: Call) {
        calls.remove(call)
    }

    companion object {
        private val instance = UploadManager()

        @JvmStatic
        fun getInstance(): UploadManager = instance

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }

        private fun contentTypeOf(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "mp4" -> "video/mp4"
            else -> "application/octet-stream"
        }
    }
}
