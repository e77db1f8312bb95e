/*
 * Glide request listener that logs the decoded bitmap size on success. On failure it reports
 * remote images that have a positive author ID to ApiService, and for local file URLs it deletes
 * the cached author row through ThreadUtils. Both callbacks notify the optional ResultCallback and
 * return false, so Glide still delivers the image or error to its target.
 */
package com.example.config

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.model.AuthorCacheDao
import com.example.config.model.DaoSession
import com.example.config.model.util.GreenDaoManager


open class ImageLoadTracker(
    val authorId: Long?,
    val url: String,
    private val callback: ResultCallback?
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable?,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // The drawable is converted to a bitmap only to read its byte count; a null resource logs
        // the text "null".
        val bitmap = resource?.toBitmap()
        val size = bitmap?.byteCount
        Logger.log("img:Size:", size.toString())
        callback?.onSuccess()
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // URLs containing "file:" are never reported. Reading DeviceId.deviceId here can trigger
        // that object's one-time initialization.
        if (authorId != null && authorId > 0 && !url.contains("file:")) {
            Logger.log("url,error", "$authorId,$url")
            ApiService.reportImageError(
                "author",
                "$authorId",
                DeviceId.deviceId,
                "$url",
                e?.localizedMessage ?: ""
            )
        }
        callback?.onFailure()
        if (url.contains("file:") && authorId != null) {
            // A local file that failed to load: drop its cached author entry
            ThreadUtils.execute(Runnable {
                val daoSession: DaoSession = GreenDaoManager.getInstance().getmDaoSession()
                val authorCacheDao = daoSession.authorCacheDao
                val list = authorCacheDao?.queryBuilder()?.apply {
                    where(AuthorCacheDao.Properties.AuthorId.eq(authorId?.toString()))
                }?.build()?.list()
                // The author ID is compared as a string, and only the first matching row is
                // deleted; any further matches stay in the table.
                if (!list.isNullOrEmpty()) {
                    Logger.log("url,delete", "${authorId?.toString()},${url}")
                    authorCacheDao.delete(list[0])
                }
            })
        }
        return false
    }

    interface ResultCallback {
        fun onSuccess()
        fun onFailure()
    }
}
