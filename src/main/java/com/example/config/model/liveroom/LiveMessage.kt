package com.example.config.model.liveroom

import java.io.Serializable

/** Text of a room message, with its translation. */
class TextMessage : Serializable {
    var text: String? = null
    var translate: String? = null
    var isTranslate: Boolean? = null
}

/** Gift of a room message: its name, count and value in coins. */
class GiftMessage : Serializable {
    var giftId: String? = null
    var giftName: String? = null
    var giftNum: Int = 0
    var giftValues: Int = 0
}

/** One line of a room's chat, or one row of its gift history. */
class LiveMessage : Serializable {
    var messageType: String? = null
    var textMessage: TextMessage? = null
    var giftMessage: GiftMessage? = null
    var senderInfo: UserInfo? = null
    var receiverInfo: UserInfo? = null
    var createTime: Long = System.currentTimeMillis()
}
