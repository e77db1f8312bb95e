package com.example.config.model

import java.io.Serializable

/** One field of the lottery wheel: the gift ([giftId]) and how many of it ([num]); num 0 is a free prize. */
class GameOptionEntity(
    val id: Long = 0,
    val giftId: Long = 0,
    val num: Int = 0,
    val name: String? = null
) : Serializable
