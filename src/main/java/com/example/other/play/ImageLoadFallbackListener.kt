/*
 * Glide request listener that recovers from failed chat image loads. On failure, a URL containing
 * the marker substring is refreshed through the API and the new URL is loaded into the view, while
 * any other URL shows the error drawable directly; every failure is then reported. Both callbacks
 * return false, so Glide still applies its own default handling to the target.
 */
package com.example.other.play

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.ApiService
import com.example.config.App2
import com.example.config.DeviceId
import com.example.config.ImageLoader
import com.example.config.model.ChatItem
import com.example.other.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImageLoadFallbackListener internal constructor(
    private val url: String?,
    private val view: ImageView?,
    private val item: ChatItem
) : RequestListener<Drawable?> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>?,
        isFirstResource: Boolean
    ): Boolean {
        // The refresh request is asynchronous, so this method reports and returns before any
        // refreshed image loads.
        if (url != null && url.contains("akamai")) {
            ApiService.getApi()
                .refreshPlayUrl(DeviceId.deviceId, url ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        try {
                            // Code 0 means the refresh worked and response.data is loaded as the
                            // new URL; any other code leaves the view as it is.
                            if (response.code == 0) {
                                ImageLoader.with(App2.AppContext.getContext()).load( response.data ) // 用回调里的“刷新后 URL”

                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(R.drawable.show_blur)
                                    .error(R.drawable.error)
                                    .into(view!!)
                            }
                        } catch (_: Throwable) {
                        }
                    },
                    {
                        // Network or API errors fall back to the error drawable; the safe call
                        // skips a null view.
                        try {
                            view?.setImageResource(R.drawable.error)
                        } catch (_: Throwable) {
                        }
                    }
                )

        } else {
            // 非 akamai 直接显示 error
            try {
                view?.setImageResource(R.drawable.error)
            } catch (_: Throwable) {
            }
        }
        // Runs for both branches, with item id 0 when absent; string concatenation turns a null
        // url into the text null.
        ApiService.reportResourceError(
            "resource",
            item.id ?: 0L,
            DeviceId.deviceId, ""+url, ""
        )
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
