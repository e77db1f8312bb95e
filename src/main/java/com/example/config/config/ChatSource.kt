package com.example.config.config

/** Where a conversation screen was opened from (ChatFragment.newInstance's source). */
object ChatSource {
    /** Opened by the app itself for a system message: the page stays open without a girl id. */
    fun systemSource() = "system"
}
