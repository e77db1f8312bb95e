package com.example.config.model.liveroom

import java.io.Serializable

/** A user of a live room (viewer, buyer or streamer) as the server and the room's IM messages send it. */
class UserInfo : Serializable {
    var udid: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var country: String? = null
    var age: Int = 0
    /** Paid user of this room. */
    var buyUser: Boolean? = null
    /** Plays the enter effect when this user comes in. */
    var showEnterEffect: Boolean? = null
    /** Role badge text ("Host" for the streamer); empty for a plain viewer. */
    var showType: String? = null
    var vip: Boolean? = null
    /** Heat of a streamer: the coins of the gifts she got in this live. */
    var giftValues: Int = 0
    var hotNum: Int = 0
}
