/*
 * Names the 1v1 and party room modes as strings; the party value and its getter are both spelled
 * multRoom.
 */
package com.example.config.config

object RoomModeKeys {

    /**
     * 1v1模式
     */
    val singleRoom get() = SINGLE_ROOM

    /**
     * 派对模式
     */
    val multRoom get() = MULT_ROOM


    private val SINGLE_ROOM = "singleRoom"

    private val MULT_ROOM = "multRoom"
}
