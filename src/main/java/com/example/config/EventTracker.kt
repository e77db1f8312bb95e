package com.example.config

import com.example.config.log.umeng.log.EventLogger
import org.json.JSONObject

/** Click events given as a map. */
object EventTracker {
    fun track(params: Map<String, String>) {
        EventLogger.instance.trackClick(JSONObject(params))
    }
}
