package com.example.config.model

import java.io.Serializable

/** Answer of a room status request (its caller reads nothing of it yet). */
class RoomStatus(val code: Int = 0) : Serializable
