package com.example.config.log.umeng.log

import com.example.config.Logger
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

/**
 * host is mutable, and url rebuilds the server address from it on every read. Because of this, a
 * host change made by SensorsLogUtils.updateServerUrl shows up on the next read.
 */
object SensorsLogConfig {
    var host = "data"
    val debugMode: SensorsDataAPI.DebugMode = SensorsDataAPI.DebugMode.DEBUG_OFF
    val url: String
        get() {
            val url: String
            url = "http://$host.tracking.example/sa?project=chosen_product"
            // Logs the full URL on each read of url.
            Logger.log("SensorsLogConfig", "url:$url")
            return url

        }
}
