package com.example.config.config

import java.io.Serializable

/** The settings of the next online match, handed to LiveActivity as its "data" extra. */
object RoomShareData {
    /** Whom to match ("unlimited", "female", "male") and in which area (empty: any). */
    class Room(var genderFilter: String = "unlimited", var area: String = "") : Serializable

    private val room = Room()

    @JvmStatic
    fun getRoom(): Room = room
}
