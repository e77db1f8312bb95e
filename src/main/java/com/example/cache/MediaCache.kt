package com.example.cache

/** The media of chat messages (voice, video); [StringCallback] is told the URL to play. */
object MediaCache {
    interface StringCallback {
        fun onResult(url: String?)
    }
}
