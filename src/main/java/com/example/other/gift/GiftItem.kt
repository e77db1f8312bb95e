package com.example.other.gift

/** One gift as a banner shows it: its id, name, picture URL, how many, and the local icon. */
class GiftItem(val giftId: String, val giftName: String, val giftUrl: String, val giftNum: Int) {
    var giftIcon: Int = 0
}
