package com.example.config.model.liveroom

/** The data of an IM broadcast in a live room; which fields are set depends on the event type. */
class IMLiveRoomData {
    var messageType: String? = null
    var textMessage: TextMessage? = null
    var giftMessage: GiftMessage? = null
    var senderInfo: UserInfo? = null
    var receiverInfo: UserInfo? = null
    var liveUserInfo: UserInfo? = null
    var liveUserNum: Int = 0
    var giftValues: Int = 0
    var hostInfo: JoinUserInfo? = null
    var giftId: String? = null
    var desc: String? = null
    var showSeconds: Int? = null
    var userId: String? = null
}
