package com.example.config.model.liveroom

import java.io.Serializable

/** The server's answer to entering a room: the room, its streamer and its audience. */
class EnterLive : Serializable {
    var roomInfo: RoomInfo? = null
    var streamerInfo: UserInfo? = null
    var liveTitle: String? = null
    var liveUserNum: Int = 0
    var liveUserList: List<UserInfo>? = null
    var liveBuyUserList: List<UserInfo>? = null
    /** Price of a connection with the streamer, coins per minute. */
    var coinsPerConnMin: Int = 0
}

/** One page of a room's audience. */
class LiveUserList {
    var liveUserList: List<UserInfo>? = null
}

/** A seat of a party room: the host in it, and whether this device's user joined it. */
class JoinUserInfo : Serializable {
    var udid: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var streamId: String? = null
    var seat: Int = 0
}

/** Answer to joining a party seat: price 0 is a free join of [joinSec] seconds; code -1 is too few coins. */
class JoinPartyResult(var price: Int = 0, var joinSec: Int = 0, var code: Int = 0, var desc: String? = null)

/** Answer to asking the streamer for a connection: code > 0 granted at [coinsPerConnMin] on [streamId]. */
class TryConnResult(var code: Int = 0, var coinsPerConnMin: Int = 0, var streamId: String? = null, var desc: String? = null)

/** The end of a live: girls live elsewhere, and the room to go to when the next live starts. */
class LiveRecommend {
    var itemList: ArrayList<com.example.config.model.Girl>? = null
    var recommendItem: LiveRecommendItem? = null
}
