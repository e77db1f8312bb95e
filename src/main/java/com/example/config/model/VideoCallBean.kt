package com.example.config.model

import java.io.Serializable

/**
 * The server's answer to a call request (getVideoCallGirl): what kind of call it is
 * ([videoCallType]: "busy", "payVideo", "10s", "freeVideo", "payZego", "freeZego", "subZego",
 * "blurVideo", "realZego"), the room to join, the prices and timings, and the girl's profile.
 */
class VideoCallBean : Serializable {
    var code: Int = 0
    var msg: String? = null

    /** The user's coins after the request; -1 when the server did not say. */
    var coins: Int = -1
    var coinsPerMin: Int = 0
    var freeMatch: Boolean = false
    var videoCallType: String? = null
    var userType: String? = null

    var girlId: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var avatarList: ArrayList<Girl.AvatarBean>? = null
    var age: Int = 0
    var locale: String? = null
    var gender: String? = null
    var desc: String? = null

    var roomInfo: RoomInfo? = null
    var video: VideoBean? = null
    var spinOptionList: List<GameOptionEntity>? = null

    var showAppMsg: Boolean? = null
    var showWhatsapp: Boolean = false
    var showBlurScreen: Boolean = false

    var busyDesc: String? = null
    var busyGirlList: List<Girl>? = null
    var activeChatMsgList: List<String>? = null

    /** Seconds of a recorded video played before the connect step. */
    var playSec: Int = 0
    var connectSec: Int = 0
    var blurSec: Int = 0
    /** Free seconds left in this call. */
    var remainSec: Int = 0
    /** Seconds after the start during which hanging up is refused with [banHungUpDesc]. */
    var banHungUpSec: Int = 0
    var banHungUpDesc: String? = null
    var blurBtnDesc: String? = null
    var callStartAlertMsg: String? = null
    var alertUserDesc: String? = null

    /** The call's room: the room id, the user's stream, her stream ([hisStreamId]) and the call id. */
    class RoomInfo : Serializable {
        var roomId: String? = null
        var callId: String? = null
        var streamId: String? = null
        var hisStreamId: String? = null
    }

    /** The recorded video of a video-type call. */
    class VideoBean : Serializable {
        var id: Long = 0
        var playUrlList: ArrayList<String>? = null
        var coverList: ArrayList<String>? = null
        var link: String? = null
    }
}
