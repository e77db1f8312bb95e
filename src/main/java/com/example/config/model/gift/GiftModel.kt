package com.example.config.model.gift

import java.io.Serializable

/** A gift of the remote config's gift lists. */
class GiftModel(
    val id: Long = 0,
    val name: String = "",
    val coins: Int = 0
) : Serializable {
    /** How many of the gift a send carries. */
    var giftNum: Int = 1
}
