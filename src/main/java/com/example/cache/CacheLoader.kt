package com.example.cache

import com.example.config.App2
import com.example.config.ImageLoader

/** Fetches pictures into the image cache ahead of showing them. */
object CacheLoader {
    /** Loads [url] into Glide's cache; a blank url is skipped. */
    fun preload(url: String?) {
        if (url.isNullOrBlank()) return
        ImageLoader.with(App2.AppContext.getContext()).load(url).preload()
    }
}
