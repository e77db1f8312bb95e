package com.example.config

import com.bumptech.glide.load.model.GlideUrl
import java.net.URL

/**
 * An image URL for Glide whose cache key leaves out the query, so one picture fetched with
 * different query parameters (signatures, sizes) is cached and looked up once.
 */
class BlurTransformation(url: String) : GlideUrl(url) {
    override fun getCacheKey(): String {
        val url = toStringUrl()
        return try {
            URL(url).let { it.host + it.path }
        } catch (e: Exception) {
            url
        }
    }
}
