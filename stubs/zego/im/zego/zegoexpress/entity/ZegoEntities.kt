// Plain stand-in for the Zego Express live video engine's data classes (im.zego.zegoexpress.entity):
// plain holders with the fields this app's code reads and writes, no media. Written from the app's call sites.
package im.zego.zegoexpress.entity

import im.zego.zegoexpress.constants.ZegoDataRecordType
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset
import im.zego.zegoexpress.constants.ZegoViewMode

class ZegoUser(var userID: String, var userName: String = userID) {
    override fun toString(): String = "ZegoUser(userID=$userID, userName=$userName)"
}

class ZegoStream(var streamID: String, var user: ZegoUser, var extraInfo: String = "")

/** Where a preview or a played stream would be drawn: a View (SurfaceView, TextureView) or a SurfaceTexture. */
class ZegoCanvas(var view: Any?) {
    var viewMode: ZegoViewMode = ZegoViewMode.ASPECT_FIT
}

class ZegoRoomConfig {
    /** When true, this engine is told (onRoomUserUpdate) of users joining and leaving the room. */
    var isUserStatusNotify: Boolean = false
}

class ZegoCDNConfig {
    var url: String? = null
}

class ZegoPlayerConfig {
    var cdnConfig: ZegoCDNConfig? = null
}

class ZegoVideoConfig(val preset: ZegoVideoConfigPreset? = ZegoVideoConfigPreset.PRESET_360P)

class ZegoBeautifyOption {
    var polishStep: Double = 0.2
    var whitenFactor: Double = 0.5
}

class ZegoDataRecordConfig {
    var filePath: String? = null
    var recordType: ZegoDataRecordType = ZegoDataRecordType.AUDIO_AND_VIDEO
}

class ZegoPlayStreamQuality {
    var level: ZegoStreamQualityLevel = ZegoStreamQualityLevel.UNKNOWN
}

class ZegoPublishStreamQuality {
    var level: ZegoStreamQualityLevel = ZegoStreamQualityLevel.UNKNOWN
}

class ZegoBroadcastMessageInfo(var message: String, var messageID: Long, var sendTime: Long, var fromUser: ZegoUser)

class ZegoBarrageMessageInfo(var message: String, var messageID: String, var sendTime: Long, var fromUser: ZegoUser)

class ZegoRoomExtraInfo(var key: String, var value: String)

class ZegoStreamRelayCDNInfo(var url: String)
