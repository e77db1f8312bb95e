package com.example.other.gift

/** Who sent a gift, and to whom: a message id, the receiver, the sender's id, name, place, avatar and level. */
class GiftSender(
    val messageId: String,
    val toId: String?,
    val fromId: String?,
    val nickname: String?,
    val locale: String?,
    val avatar: String,
    val level: Int
)
