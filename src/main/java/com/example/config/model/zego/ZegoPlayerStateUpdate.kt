package com.example.config.model.zego

import im.zego.zegoexpress.constants.ZegoPlayerState
import org.json.JSONObject

/** One player state change of the engine, posted on the bus as a single event. */
class ZegoPlayerStateUpdate {
    var streamID: String? = null
    var state: ZegoPlayerState? = null
    var errorCode: Int = 0
    var extendedData: JSONObject? = null
}
