/*
 * Builds analytics payloads for the connecting screen and sends them through EventLogger. Two
 * close-button click events differ only in click name. A task event records an initialization
 * result with its room id and failure reason.
 */
package com.example.config.log.umeng.log

import org.json.JSONException
import org.json.JSONObject

object ConnectingLogger {

    // 取消连接
    fun logCancelConnecting(girlId: String, channel: String) {
        // Only JSONException is caught, so anything else thrown by trackClick reaches the caller.
        try {
            val json = JSONObject()
            json.put(LogKeys.clickName, "cancel")
            json.put(LogKeys.clickElement, "BUTTON")
            json.put(LogKeys.clickAction, "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", channel)
            json.put("author_id_str", girlId)
            EventLogger.instance.trackClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // 知道了
    fun logGotItConnecting(girlId: String, channel: String) {
        try {
            val json = JSONObject()
            json.put(LogKeys.clickName, "got_it")
            json.put(LogKeys.clickElement, "BUTTON")
            json.put(LogKeys.clickAction, "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", channel)
            json.put("author_id_str", girlId)
            EventLogger.instance.trackClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    //Zego初始化
    fun logZegoTaskResult(roomid: String, task_result: String, fail_reason: String) {
        // Unlike the click loggers, this catches any Exception, including ones from trackTask.
        try {
            val json = JSONObject()
            json.put(LogKeys.taskAction, InitLogEvents.initializeResult)
            json.put("roomid", roomid)
            json.put(LogKeys.taskResult, task_result)
            json.put("fail_reason", fail_reason)
            // Sent as a task under ZEGO rather than as a click event.
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
