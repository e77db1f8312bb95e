/*
 * Names the two ways to enter a room, directly or in a separate activity, as strings behind
 * getters.
 */
package com.example.config.config

object RoomEntryKeys {

    /**
     * 直接进房间方式
     */
    val roomLive get() = ROOM_LIVE

    /**
     * 独立activity方式
     */
    val aloneActivity get() = ALONE_ACTIVITY

    private val ROOM_LIVE = "roomLive"

    private val ALONE_ACTIVITY = "aloneActivity"
}
