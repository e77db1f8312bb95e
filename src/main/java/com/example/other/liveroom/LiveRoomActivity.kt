package com.example.other.liveroom

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.GiftResolver
import com.example.config.Logger
import com.example.config.ToastUtil
import com.example.config.config.LiveEventNames
import com.example.config.config.MessageTypes
import com.example.config.config.RoomModeKeys
import com.example.config.model.IMCommonModel
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.queue.EffectQueue
import com.example.config.util.GsonUtil
import com.example.config.view.LiveClockView
import com.example.other.R
import com.example.other.liveroom.message.JoinUserAdapter
import com.example.other.liveroom.message.LiveMessageAdapter
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGAImageView

import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser

import io.reactivex.functions.Consumer

import org.json.JSONObject

class LiveRoomActivity {

    /**
     * Each engine callback forwards to the activity it was built with, so one handler instance
     * serves one activity.
     */
    private class LiveRoomEventHandler(private val activity: LiveRoomActivity) : IZegoEventHandler() {
        override fun onDebugError(errorCode: Int, funcName: String, info: String) {
            Logger.log(
                activity.userId,
                "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
            // The shared zegoHandler sees the error before the activity reacts to it.
            CommonConfig.getInstance().zegoHandler?.onDebugError(errorCode,funcName,info)
            activity.handleCallError(errorCode)
        }

        override fun onIMRecvBroadcastMessage(
            roomID: String?,
            messageList: ArrayList<ZegoBroadcastMessageInfo>?
        ) {
            super.onIMRecvBroadcastMessage(roomID, messageList)
            // Broadcasts with a null room, a null list or a room other than the entered one are
            // dropped whole.
            roomID ?: return
            if (messageList == null) return
            if (roomID != activity.enterLive?.roomInfo?.roomId) return
            for (i in messageList) {
                Logger.log(
                    activity.userId,
                    "onIMRecvBroadcastMessage roomID = $roomID,item.message" + i.message
                )
                // Each message gets its own try, so a malformed entry is printed and the rest of
                // the batch still runs.
                try {
                    var ext: IMCommonModel<IMLiveRoomData>? = null
                    // The TypeToken keeps the generic IMLiveRoomData type; a raw class would leave
                    // data as an untyped map.
                    val data = GsonUtil.gson()?.fromJson<IMCommonModel<IMLiveRoomData>>(
                        i.message,
                        object : TypeToken<IMCommonModel<IMLiveRoomData>>() {}.type
                    )
                    // ext holds the same parsed model so the log lines below can print its data.
                    ext = data
                    // A null parse result, or a null Gson instance, skips only this message.
                    if(data == null) continue
                    when (data.type) {
                        LiveEventNames.liveMessage, LiveEventNames.multiHostsMessage -> {
                            // 来新消息
                            val message = LiveMessage().apply {
                                messageType = data.data.messageType
                                textMessage = data.data.textMessage
                                giftMessage = data.data.giftMessage
                                senderInfo = data.data.senderInfo
                                // Only gift messages get the receiver fallback, the popup display
                                // and the heat update.
                                if (messageType == MessageTypes.MessageTypeNames.gift) {
                                    // A gift with no receiver is credited to the current streamer.
                                    receiverInfo =if( data.data.receiverInfo == null) {
                                        UserInfo().apply {
                                            this.udid = activity.enterLive?.streamerInfo?.udid
                                            this.nickname = activity.enterLive?.streamerInfo?.nickname
                                        }
                                    }else{
                                        data.data.receiverInfo
                                    }
                                  // Gift messages are shown here and also added to the chat list
                                  // below.
                                  activity.showLiveMessage(this)
                                    //送礼物之后添加热度
                                    activity.enterLive?.apply {
                                         streamerInfo?.apply {
                                             // Heat grows locally by each gift, e.g. 1200 plus a
                                             // gift of 50 gives 1250; a gift without giftValues
                                             // adds 0.
                                             var oldGiftValues = giftValues
                                             var addGiftValues = giftMessage?.giftValues?:0
                                             giftValues = oldGiftValues + addGiftValues
                                         }
                                    }
                                    activity.findViewById<AppCompatTextView>(R.id.live_like)
                                        ?.setText( activity.enterLive?.streamerInfo?.giftValues.toString())
                                }
                            }
                            // Every liveMessage and multiHostsMessage reaches the chat list, gift
                            // or not.
                            activity.addChatMessage(message,false)
                        }
                        LiveEventNames.userEnterLive, LiveEventNames.userEnterMulti -> {
                            Logger.log(activity.userId, ext?.data.toString())
                            // 有用户观看直播
                            data.data.liveUserInfo?.let {
                                activity.refreshUserInfo(it)
                                it.nickname?.let { nickname ->
                                    val message = activity.buildLiveMessage(nickname,it)
                                    val listView = activity.findViewById<RecyclerView>(R.id.chat_list)
                                    (listView.adapter as? LiveMessageAdapter)?.apply {
                                        // The comparison with true treats a null buyUser like
                                        // false: a chat line plus an enter effect for buyers, a
                                        // footer view for everyone else.
                                        if(true == (it.buyUser)){
                                            activity.addChatMessage(message,false)
                                            EffectQueue.enqueue( EffectQueue.EffectType.ENTER_ROOM,
                                                it?.nickname,
                                                it?.avatar,
                                                activity.findViewById<SVGAImageView>(R.id.enter_effect),
                                                it?.showEnterEffect
                                            )
                                        }else{
                                            // Inflated without a parent, the view has no layout
                                            // params, so wrap-content params are set by hand.
                                            val view = LayoutInflater.from(activity).inflate(R.layout.normal_user_enter_live_room_layout,null,false)
                                            view.layoutParams = ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                            )
                                            view.apply {
                                                findViewById<TextView>(R.id.tv_nick_name).text = message.senderInfo?.nickname
                                            }
                                            addFooterView(view)
                                        }
                                    }
                                    activity.refreshChatList()
                                }
                            }
                            // The server's audience count replaces the shown value instead of
                            // being counted up or down locally.
                            val audienceLater = data.data.liveUserNum
                            activity.findViewById<TextView>(R.id.audience_more)
                                ?.setText(audienceLater.toString())
                            activity.enterLive?.liveUserNum = audienceLater
                        }
                        LiveEventNames.specialEnterLive ->{
                            data.data.liveUserInfo?.apply {
                                activity.showTicketBought(this)
                            }
                        }
                        LiveEventNames.userLeaveLive, LiveEventNames.userLeaveMulti -> {
                            // 有用户离开直播间
                            data.data.liveUserInfo?.let {
                                activity.updateStreamer(it)
                            }
                            // Leaving users also take the server's count as is.
                            val audienceLater = data.data.liveUserNum
                            activity.findViewById<TextView>(R.id.audience_more)
                                ?.text =  audienceLater.toString()
                            activity.enterLive?.liveUserNum = audienceLater
                        }
                        // The old room is left before the recommended one is joined; with no
                        // recommended udid the user stays out of any room.
                        LiveEventNames.liveStart -> {
                            // 开启新的直播
                            activity.findViewById<ViewGroup>(R.id.live_end_layout)?.visibility =
                                View.GONE
                            // 离开当前直播
                            activity.leaveZegoRoom("liveStart")
                            // 加入推荐直播间
                            activity.recommendItem?.streamerInfo?.udid?.let {
                                activity.joinLiveRoom(it)
                                // A failure here is printed locally and never reaches the
                                // per-message catch.
                                try {
                                    activity.popup?.c()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // Order: refresh gifts, stop the connection and leave, load
                        // recommendations, then stop the paid clock before hiding it.
                        LiveEventNames.liveEnd -> {
                            // 主播退出直播
                            activity.refreshGifts()
                            activity.stopLiveConnAndLeave(false)
                            activity.loadLiveEndRecommendations()
                            activity.findViewById<LiveClockView>(R.id.paid_clock_view)
                                ?.apply {
                                    cancelCountDown()
                                }
                            activity.findViewById<LiveClockView>(R.id.paid_clock_view)?.visibility = View.GONE
                        }

                        LiveEventNames.livingRoomDetail -> {
                            // 热度更新
                            activity.enterLive?.streamerInfo?.apply {
                                data.data?.let { giftValue ->
                                    if (this.giftValues != giftValue.giftValues) {
                                        this.giftValues = giftValue.giftValues
                                        activity.findViewById<AppCompatTextView>(R.id.live_like)
                                            ?.setText( activity.enterLive?.streamerInfo?.giftValues.toString())
                                    }
                                }
                            }
                        }
                        LiveEventNames.beCoHost,LiveEventNames.stopCoHost -> {
                            // Start events about this device's own host entry are skipped, while
                            // stop events always update the list.
                            if ((data.data?.hostInfo?.udid != DeviceId.deviceId) || data.type == LiveEventNames.stopCoHost) {
                                activity.findViewById<RecyclerView>(R.id.mult_join_rv)?.let {
                                    (it.adapter as? JoinUserAdapter)?.updateHostInfo(
                                        data.data?.hostInfo,
                                    )
                                }
                            }
                            Logger.log(activity.userId, data.type.toString())
                        }
                        LiveEventNames.askForGift -> {
                            // Gift requests are shown only in single-room mode.
                            if (activity.liveType == RoomModeKeys.ModeNames.singleRoom) {
                                    data.data?.giftId?.apply {
                                    // A giftId that is not numeric throws here, and the message is
                                    // skipped by the catch below; the looked-up gift is only
                                    // logged.
                                    var gift = GiftResolver.findGiftById(this.toInt())
                                    activity.liveConnection?.showGiftInvite(
                                        desc = data.data?.desc,
                                        giftId =data.data?.giftId ,
                                        showSeconds = data.data?.showSeconds,
                                        completion = {
                                            Logger.log(
                                                activity.userId,
                                                "askForGift roomID = $roomID, messages = ${messageList.size}, type = ${data.type}, data = ${ext?.data}, gift = $gift"
                                            )
                                        }
                                    )
                                }
                            }
                            Logger.log(activity.userId, data.type.toString())
                        }
                        LiveEventNames.blurPartyScreen ->{
                            // 多人互动模式，本机不接收信息
                            if ((data.data?.userId != DeviceId.deviceId)) {
                             activity.findViewById<RecyclerView>(R.id.mult_join_rv)?.let {
                                 (it.adapter as? JoinUserAdapter)?.let {
                                     data.data?.apply {
                                         it.addJoinUser(this)
                                     }
                                 }
                             }
                            }
                            Logger.log(activity.userId, data.type.toString())
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        override fun onRoomStateUpdate(
            roomID: String,
            state: ZegoRoomState,
            errorCode: Int,
            extendedData: JSONObject
        ) {
            Logger.log(
                activity.userId,
                "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
            CommonConfig.getInstance().zegoHandler?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
            // Only a disconnect passes the error code on; other states are just logged and toasted
            // in debug builds.
            if(state == ZegoRoomState.DISCONNECTED){
                activity.handleCallError(errorCode)
            }
            ToastUtil.showIfDebug("status:" + state)
        }

        override fun onRoomStreamUpdate(
            roomID: String,
            updateType: ZegoUpdateType,
            streamList: ArrayList<ZegoStream>
        ) {
            Logger.log(
                activity.userId,
                "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType"
            )
            for (i in 0 until streamList.size) {
                Logger.log(activity.userId, "streamID = ${streamList[i].streamID}")
            }
        }

        override fun onRoomUserUpdate(
            roomID: String,
            updateType: ZegoUpdateType,
            userList: ArrayList<ZegoUser>
        ) {
            Logger.log(activity.userId, "onRoomUserUpdate:roomID = $roomID, updateType = $updateType")
            for (i in 0 until userList.size) {
                Logger.log(activity.userId,
                    "userID = " + userList[i].userID + ", userName = " + userList[i].userName
                )
            }
        }

        override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
            super.onPlayerQualityUpdate(streamID, quality)
        }

        /**
         * The first rendered frame swaps the loading image for the play layout and camera view.
         */
        override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
            super.onPlayerRenderVideoFirstFrame(streamID)
            Logger.log(activity.userId, "onPlayerRenderVideoFirstFrame:" )
            activity.findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
            activity.findViewById<TextureView>(R.id.live_stream_camera)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.loading_iv)?.visibility = View.GONE
        }

        override fun onPlayerStateUpdate(
            streamID: String,
            state: ZegoPlayerState,
            errorCode: Int,
            extendedData: JSONObject
        ) {
            Logger.log(
                activity.userId,
                "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
        }

        override fun onPublisherQualityUpdate(streamId: String?, quality: ZegoPublishStreamQuality?) {
            super.onPublisherQualityUpdate(streamId, quality)
        }

        override fun onPublisherStateUpdate(
            streamID: String,
            state: ZegoPublisherState,
            errorCode: Int,
            extendedData: JSONObject
        ) {
            Logger.log(
                activity.userId,
                "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
        }

        override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
            super.onIMRecvCustomCommand(roomID, fromUser, command)
            Logger.log(
                activity.userId,
                "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command"
            )
            // A null command shows an empty toast, but the handlers still receive the null.
            ToastUtil.showIfDebug(command ?: "")
            CommonConfig.getInstance().zegoHandler?.onIMRecvCustomCommand(roomID, fromUser, command)
            activity.handleCommand(command)
        }
    }

    companion object {

        /**
         * A shared stateless callback that does nothing, usable where a lambda is required.
         */
        object NoOpAction : () -> Unit {
            override fun invoke() {}
        }

        /**
         * Returning true consumes every touch, so views underneath never receive it.
         */
        object ConsumingTouchListener : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?) = true
        }

        object ErrorPrinter : Consumer<Throwable> {
            /**
             * A null throwable fails here with a NullPointerException instead of printing.
             */
            override fun accept(t: Throwable?) = t!!.printStackTrace()
        }

        /**
         * Errors passed here are dropped without any output.
         */
        object ErrorIgnorer : Consumer<Throwable> {
            override fun accept(t: Throwable?) = Unit
        }
    }
}
