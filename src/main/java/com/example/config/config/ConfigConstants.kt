package com.example.config.config

/** Sources the live room passes on when it opens another room. */
object ConfigConstants {
    private const val OPEN_ROOM_SOURCE = "liveRoom"

    /** A room opened from inside a live room (recommended girls, the end of a live). */
    fun openRoomSource(): String = OPEN_ROOM_SOURCE
}
