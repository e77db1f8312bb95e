/*
 * Receives engine callbacks, logs them, and turns room errors and state changes into updates on
 * CommonConfig. A debug error code can force a room logout, show a network-warning popup or record
 * a failed connection task, depending on which checks it matches. CONNECTED and DISCONNECTED
 * states update publishStatus, source and roomId by comparing the room with currentRoomId. The
 * popup is rate-limited by a companion timestamp shared by all handler instances, and its continue
 * button calls loginZegoRoom.
 */
package com.example.config

import com.example.config.log.umeng.log.ConnectingLogger
import com.example.config.log.umeng.log.ResultLogValues
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONObject
import ui.notify.NotificationPopup

class ZegoEventHandler : IZegoEventHandler() {
    companion object {
        /**
         * Stores epoch milliseconds of the last tip. Starting at 0 lets the first call pass the
         * check.
         */
        private var lastNetworkTipTime = 0L
    }

    fun showNetworkTip() {
        val now = System.currentTimeMillis()
        // The check is strictly greater than 180,000 ms: after a tip at t=0, the next one can show
        // at t=180,001. The timestamp is updated before the activity check, so the window restarts
        // even when no activity exists and nothing is shown.
        if (now - lastNetworkTipTime > 3 * 60 * 1000) { // 3分钟
            lastNetworkTipTime = now
            val act = App2.AppContext.getTopActivity() ?: return
            // The exit action is empty and showExit is false, so only the continue path does
            // anything: it logs into the room again.
            val notificationInstance = NotificationPopup.create(
                act,
                "We detected that your network seems not stable. In order to experience better, please make sure your network is normal or restart app. Thank you~",
                exitAction = { },
                continueAction = {
                    CommonConfig.instance.loginZegoRoom()
                },
                showExit = false
            )

            act?.window?.decorView?.let { view ->
                try {
                    notificationInstance.show(view)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDebugError(errorCode: Int, funcName: String?, info: String?) {
        super.onDebugError(errorCode, funcName, info)
        val logInfo = "onDebugError: $errorCode funcName:$funcName info:$info"
        Logger.log("live_log3", logInfo)
        // The three checks are independent, so one code can trigger logout, the popup and the
        // failure log together.
        if (1002062 == errorCode) {
            CommonConfig.instance.logoutRoom()
        }
        if (CommonConfig.instance.blockedIds.contains(errorCode)) {
            showNetworkTip()
        }
        if (CommonConfig.instance.couponShownIds.contains(errorCode)) {
            ConnectingLogger.logZegoTaskResult(CommonConfig.instance.currentRoomId, ResultLogValues.failed, logInfo)
        }
    }

    override fun onDeviceError(errorCode: Int, deviceName: String?) {
        super.onDeviceError(errorCode, deviceName)
        Logger.log("live_log3", "onDeviceError: $errorCode")
    }

    override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
        super.onIMRecvCustomCommand(roomID, fromUser, command)
        Logger.log(
            "live_log3",
            "onIMRecvCustomCommand: roomID = " + roomID +
                    ",fromUser:" + fromUser +
                    ",command:" + command
        )
        ToastUtil.showIfDebug(command ?: "")
        // A null command becomes an empty toast, while handleCommand receives the raw value.
        CommonConfig.instance.handleCommand(command)
    }

    override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
        super.onPlayerQualityUpdate(streamID, quality)
    }

    override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
        super.onPublisherQualityUpdate(streamID, quality)
    }

    override fun onRoomStateUpdate(
        roomID: String?,
        state: ZegoRoomState?,
        errorCode: Int,
        extendedData: JSONObject?
    ) {
        super.onRoomStateUpdate(roomID, state, errorCode, extendedData)
        Logger.log(
            "live_log3",
            "onRoomStateUpdate: roomID = $roomID" +
                    ", state = " + state +
                    ", errorCode = " + errorCode +
                    ",errorMsg:" + CommonConfig.instance.codeMap[errorCode]
        )
        when (state) {
            ZegoRoomState.CONNECTED -> {
                //登录房间成功设置推流状态为true
                if (CommonConfig.instance.currentRoomId == roomID) {
                    CommonConfig.instance.publishStatus = true
                }
                CommonConfig.instance.source = roomID.orEmpty()
                // roomId tracks a connected room other than the current one. Example: with
                // currentRoomId "A", connecting "B" sets roomId to "B" and leaves publishStatus
                // untouched.
                if (CommonConfig.instance.currentRoomId != roomID) {
                    CommonConfig.instance.roomId = roomID.orEmpty()
                }
                ConnectingLogger.logZegoTaskResult(roomID.toString(), ResultLogValues.success, "")
            }

            ZegoRoomState.DISCONNECTED -> {
                //退出房间设置推流登录房间状态为false
                if (roomID == (CommonConfig.instance.currentRoomId ?: DeviceId.deviceId)) {
                    CommonConfig.instance.publishStatus = false
                    //发生case网落异常，提示网络异常
                    if (CommonConfig.instance.blockedIds.contains(errorCode)) {
                        showNetworkTip()
                    }
                }
                // Clears roomId only if it named the disconnected room, so disconnecting another
                // room leaves it intact.
                if (CommonConfig.instance.roomId == roomID) {
                    CommonConfig.instance.roomId = ""
                }
                if (CommonConfig.instance.couponShownIds.contains(errorCode)) {
                    ConnectingLogger.logZegoTaskResult(roomID.toString(), ResultLogValues.failed, "DISCONNECTED errorCode:$errorCode")
                }
            }

            else -> {}
        }
    }

}
