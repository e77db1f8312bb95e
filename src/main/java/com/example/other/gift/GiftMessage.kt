package com.example.other.gift

/** A gift to show: the gift and its sender. */
class GiftMessage {
    private var gift: GiftItem? = null
    private var sender: GiftSender? = null

    fun setGift(item: GiftItem) {
        gift = item
    }

    fun getGift(): GiftItem? = gift

    fun setSender(value: GiftSender) {
        sender = value
    }

    fun getSender(): GiftSender? = sender
}
