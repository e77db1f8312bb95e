package com.example.other.play

import android.os.CountDownTimer
import android.view.View
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.ToastUtil
import com.example.config.ZegoEventHandler
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundPoolManager
import com.example.config.config.CallStateKeys
import com.example.config.config.ConfigKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.setSingleClickListener
import com.example.config.view.listener.AnimationStateListener
import com.example.other.chat.MsgTipAdapter
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import kotlinx.android.synthetic.main.activity_play_video_new.*
import org.json.JSONObject

// 直播间
class PlayVideoNewActivity : BasePayActivity(), PlayView, AnimationStateListener {
    lateinit var presenter: PlayPresenter

    private var isCallConnected = false

    private var busyPopup: com.qmuiteam.qmui.widget.popup.b? = null
    private var isCoinsPopupShowing = false
    private var autoHangUpLeftTime = 0
    private var autoHangUpTimer: CountDownTimer? = null

    private val logTag3 = "live_log2"
    private var zegoEngine: ZegoExpressEngine? = null

    lateinit var adapter: MsgTipAdapter

    private fun initZegoEngine() {
        // An engine that already exists is reused and created only when none is present, so
        // returning to this screen does not build a second engine. It is created with no handler;
        // events reach the handler below only after it is registered at the end of this method.
        zegoEngine = ZegoExpressEngine.getEngine()
        if (zegoEngine == null) {
            zegoEngine = ZegoExpressEngine.createEngine(
                CommonConfig.getInstance().filterRegionInfo,
                CommonConfig.getInstance().userId3,
                false,
                ZegoScenario.GENERAL,
                this.application,
                null
            )
        }
        val zegoEventHandler = object : IZegoEventHandler() {
            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                Logger.log(logTag3, "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
                val zegoHandler: ZegoEventHandler? = CommonConfig.getInstance().zegoHandler
                zegoHandler?.onDebugError(errorCode, funcName, info)
                // Every debug error is treated as a call failure, not only errors that are logged.
                handleCallFailure(errorCode)
            }

            override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
                super.onIMRecvCustomCommand(roomID, fromUser, command)
                Logger.log(logTag3, "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command")
                ToastUtil.showIfDebug("${command ?: ""}")
                this@PlayVideoNewActivity.handleStreamId(command)
            }

            override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
                super.onPlayerQualityUpdate(streamID, quality)
                // Marks quality poor once the level reaches BAD or worse. Nothing here sets it
                // back when quality recovers.
                if(quality!=null&&quality.level.value()>=ZegoStreamQualityLevel.BAD.value()){
                    CommonConfig.getInstance().setQualityLevel(ConfigKeys.QUALITY_POOR)
                }
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                // The sound is paused before the finished check, so it stops even when the screen
                // has already finished.
                SoundPoolManager.getInstance().pause()
                super.onPlayerRenderVideoFirstFrame(streamID)
                Logger.log("test_progress:","onPlayerRenderVideoFirstFrame")
                Logger.log(logTag3, "onPlayerRenderVideoFirstFrame:")
                // Once finished, the screen does no UI or state changes, but the sound above has
                // still been paused.
                if (isFinished) return

                setPaused(true)
                // Chat ids on the configured list get the read-only input box
                if (CommonConfig.getInstance().fakeEditIds != null) {
                    if (CommonConfig.getInstance().fakeEditIds!!.contains(getChatId() ?: "")) {
                        edit_fake?.visibility = View.VISIBLE
                        edit_fake?.setSingleClickListener { showPayDialog() }
                        providePresenter()?.loadHistory(getChatId())
                    }
                }

                // The connected flag, call start time and network state are set before the
                // call-type branches below, which start timers that depend on the call being live.
                CommonConfig.getInstance().isConnected = true
                setCallStartTime(System.currentTimeMillis())
                onNetworkStateChanged(true)

                runStepG3()
                refreshChatState()
                when (getCallType()) {
                    "freeZego", "subZego" -> {
                        isFree?.visibility = View.VISIBLE
                    }
                    else -> {
                        isFree?.visibility = View.GONE
                    }
                }
                CommonConfig.getInstance().isRead = true
                CommonConfig.getInstance().authorId = authorId
                hideLiveBlur()
                connect_layout?.visibility = View.GONE
                play_layout?.visibility = View.VISIBLE
                player?.visibility = View.GONE
                live_stream_camera?.visibility = View.VISIBLE
                setLiveType(CallStateKeys.CALLING)
                when (getCallType()) {
                    "payZego" -> {
                        setZegoStartTime(System.currentTimeMillis())
                        startCallTimer()
                        if (game_gp.visibility == View.VISIBLE) {
                            loadNewUrl()
                        }
                    }
                    "freeZego" -> {
                        setZegoStartTime(System.currentTimeMillis())
                        showTip("freeTip")
                        // A missing playSec counts as 0. The countdown is in milliseconds, so
                        // playSec 30 gives 30000 ms before the blur view shows.
                        callStartCountdown((videoCallBean?.playSec ?: 0) * 1000L) {
                            showBlurView()
                        }
                        if (game_gp.visibility == View.VISIBLE) {
                            loadNewUrl()
                        }
                    }
                    "subZego" -> {
                        showTip("freeTip")
                        // The value passed is an absolute time, not a duration. For example, now
                        // plus playSec 30 gives now + 30000 ms.
                        setElapsedSeconds(System.currentTimeMillis() + (videoCallBean?.playSec ?: 0) * 1000L)
                        SoundPoolManager.getInstance().pause()
                        callStartCountdown((videoCallBean?.playSec ?: 0) * 1000L) {
                            showBlurView()
                        }
                    }
                }
                // Auto hang-up runs only for paid calls. Free and sub calls end through their
                // countdowns instead.
                if (getCallType() == "payZego") {
                    this@PlayVideoNewActivity.startAutoHangUpTimer()
                }
                this@PlayVideoNewActivity.startFreeCountdown()
                val json = JSONObject()
                // JSONObject.put can throw JSONException. Catching it here keeps a failed
                // analytics event from cutting off the connect handling above.
                try {
                    json.put("task_action", "CONNECT_STATUS")
                    json.put("task_result", "success")
                    json.put("roomid", getRoomIdStr())
                    // Reports 0 when isVideoCallReady() is true and 1 otherwise.
                    json.put("if_charge", if (isVideoCallReady()) 0 else 1)
                    json.put("library", getCallType())
                    json.put("streamid", getCallerId())
                    json.put("streamid_other", getOtherStreamId())
                    json.put("source_channel", getRoomId())
                    json.put("author_id_str", authorId)
                    json.put(LogKeys.EVENT_FREE_MATCH_NEW, videoCallBean?.freeMatch?:false)
                    EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPlayerStateUpdate(streamID: String, state: ZegoPlayerState, errorCode: Int, extendedData: JSONObject) {
                Logger.log(logTag3, "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
            }

            override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
                super.onPublisherQualityUpdate(streamID, quality)
                if(quality!=null&&quality.level.value()>=ZegoStreamQualityLevel.BAD.value()){
                    CommonConfig.getInstance().setQualityLevel(ConfigKeys.QUALITY_POOR)
                }
            }

            override fun onPublisherStateUpdate(streamID: String, state: ZegoPublisherState, errorCode: Int, extendedData: JSONObject) {
                Logger.log(logTag3, "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
                // Only this one error code, and only for "subZego" calls, is acted on. Every other
                // publisher error is just logged.
                if (errorCode == 1004020) {
                    when (getCallType()) {
                        "subZego" -> {
                            val time = System.currentTimeMillis()
                            val connectTime = getConnectElapsedMillis()
                            // When the stored time is at or before now, the room is left and
                            // released. Otherwise the view is only blurred and the call stays up.
                            if (connectTime <= time) {
                                callReleaseLiveView()
                                showBlurView()
                                leaveRoom("1004020")
                                callR4()
                            } else {
                                showBlurView()
                            }
                        }
                    }
                }
            }

            override fun onRoomStateUpdate(roomID: String, state: ZegoRoomState, errorCode: Int, extendedData: JSONObject) {
                Logger.log(logTag3, "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
                CommonConfig.getInstance().zegoHandler?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                // Only a DISCONNECTED state counts as failure. Other states are only forwarded and
                // logged.
                if (state == ZegoRoomState.DISCONNECTED) {
                    handleCallFailure(errorCode)
                }
                ToastUtil.showIfDebug("status:$state")
            }

            override fun onRoomStreamUpdate(roomID: String, updateType: ZegoUpdateType, streamList: ArrayList<ZegoStream>) {
                Logger.log(logTag3, "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType")
                val count = streamList.size
                for (i in 0 until count) {
                    val stream = streamList[i]
                    Logger.log(logTag3, "streamID = ${stream.streamID}")
                }
                // Only stream removal is handled. Added streams are just logged.
                if (updateType == ZegoUpdateType.DELETE) {
                    when (this@PlayVideoNewActivity.getCallType()) {
                        "subZego" -> {
                            val time = System.currentTimeMillis()
                            val connectTime = getConnectElapsedMillis()
                            if (connectTime <= time) {
                                callReleaseLiveView()
                                leaveRoom("delete")
                                callR4()
                            } else {
                                showBlurView()
                            }
                        }
                    }
                }
            }

            override fun onRoomUserUpdate(roomID: String, updateType: ZegoUpdateType, userList: ArrayList<ZegoUser>) {
                Logger.log(logTag3, "onRoomUserUpdate:roomID = $roomID, updateType = $updateType")
                val count = userList.size
                for (i in 0 until count) {
                    val zegoUser = userList[i]
                    Logger.log(logTag3, "userID = ${zegoUser.userID}, userName = ${zegoUser.userName}")
                }
                // Any update that is not ADD ends the call.
                when (updateType) {
                    ZegoUpdateType.ADD -> {
                        setUserJoined(true)
                        // A join clears any earlier hung-up flag, so a user who comes back is not
                        // treated as gone.
                        setCallerHungUp(false)
                        // This repeats the read-only input setup from the first-frame callback, so
                        // it runs on either event. Because of that, loadHistory can be called
                        // twice.
                        if (CommonConfig.getInstance().fakeEditIds != null) {
                            if (CommonConfig.getInstance().fakeEditIds!!.contains(getChatId() ?: "")) {
                                edit_fake?.visibility = View.VISIBLE
                                edit_fake?.setSingleClickListener { showPayDialog() }
                                providePresenter()?.loadHistory(getChatId())
                            }
                        }
                    }
                    else -> endCall()
                }
            }
        }
        // Registration goes through CommonConfig rather than straight onto the engine. Until this
        // line runs, none of the callbacks above fire for this screen.
        CommonConfig.getInstance().setZegoEventHandler(zegoEventHandler)
        Logger.log(logTag3, "setZegoEventHandler")
    }

    companion object {
        private val authorIdExtraKey: String = "authorId"
        /**
         * This lives in the companion object, so it is shared by every instance of this activity
         * and outlives any one of them.
         */
        private var lastPlayTime: Long = 0
    }

}
