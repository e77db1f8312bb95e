/*
 * Names the home and room-live page sources; roomLive has the same text as RoomEntryKeys.roomLive.
 */
package com.example.config.config

object PageSourceKeys {

    val home get() = HOME

    val roomLive get() = ROOM_LIVE

    private val HOME = "home"

    private val ROOM_LIVE = "roomLive"
}
