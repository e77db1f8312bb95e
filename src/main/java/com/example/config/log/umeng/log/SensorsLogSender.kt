/*
 * Sends events through the Sensors Analytics SDK singleton for a given context, using a fixed set
 * of event kinds, each with its own string.
 */
package com.example.config.log.umeng.log

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException
import org.json.JSONObject

object SensorsLogSender {

    enum class Events(val str: String) {
        ACTIVE("active"),

        LAUNCH("launch"),

        CLICK("click"),

        PAGE_SHOW("page_show"),

        CARD_SHOW("card_show"),

        TASK("task")

    }

    /**
     * The constant's str becomes the event name and map its properties. InvalidDataException from
     * the SDK passes to the caller.
     */
    @Throws(InvalidDataException::class)
    fun track2(context: Context, events: Events, map: JSONObject) {
        SensorsDataAPI.sharedInstance(context).track(events.str, map)
    }
}
