/*
 * Glide listener that, when a load fails, reports the resource ID and URL to ApiService if the ID
 * is positive, then calls the optional failure callback. Successful loads are passed through
 * untouched.
 */
package com.example.config

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ResourceLoadListener(private val resourceId: Long, private val url: String, private val listener: ResourceCallback?) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        if (resourceId > 0) {
            ApiService.reportResourceError("resource", resourceId, DeviceId.deviceId, "" + url, "")
        }
        listener?.onFailure()
        // Returning false lets Glide still deliver the failure to its target as usual.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        return false
    }

    interface ResourceCallback {
        fun onFailure()
    }
}
