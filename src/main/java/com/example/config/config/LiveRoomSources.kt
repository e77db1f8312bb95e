package com.example.config.config

/** Where a live room was opened from, sent with the room's opening. */
object LiveRoomSources {
    /** Opened from a deep link (a push or a popup). */
    fun getLinkSource(): String = LINK

    private const val LINK = "link"
}
