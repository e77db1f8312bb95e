package com.example.other.play

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.EventTracker
import com.example.config.GiftResolver
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.base.BasePayActivity
import com.example.config.config.LiveActionKeys
import com.example.config.config.RoutePaths
import com.example.config.dialog.WhatsappInputDialog
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.setSingleClickListener
import com.example.config.view.CannotInputEditText
import com.example.config.view.animation.AnimationStateListener
import com.example.other.CallNotifier
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.gift.GiftInviteView
import com.hwangjr.rxbus.RxBus

class PlayVideoNewActivity : BasePayActivity(),PlayView, AnimationStateListener {

    override lateinit var presenter:PlayPresenter
    private var videoCallBean: VideoCallBean?=null
    private var girl: Girl? =null
    companion object{
        /**
         * Companion fields are shared by every instance of this activity in the process.
         */
        private var lastTimestamp:Long=0
        private var callTimeoutMillis=0L
    }
    private val logTag3=""
    private var payMode:String?=null
    private var authorId=""
    private var callManager: GiftInviteView?=null
    private var isCallConnected=false
    private var countDownTimer: CountDownTimer?=null

    /**
     * Parses a pushed command JSON and dispatches it by its type
     */
    private fun handleCommand(command: String?) {
        // Any failure while parsing or dispatching, including the !! dereferences below, ends
        // handling silently and no further branch runs.
        try {
            val commandModel= CommonConfig.instance.gson?.fromJson(command, CommandModel::class.java)
            commandModel?.let {
                when (it.type) {
                    "message" -> {
                        presenter.updateUserState(it.data?.anotherId,it.data?.chatId)
                    }
                    "likeMe" -> {
                        CommonConfig.getInstance().onLikeMe()
                    }
                    "videoCall" ->{
                        CommonConfig.getInstance().loadVideoCall(commandModel)
                    }
                    "leaveRoom"->{
                        EventTracker.track(Tasks.LEAVE_ROOM, mapOf<String, Any>("task_name" to "leave_room",
                            "author_id_str" to authorId ,
                            "if_charge" to if(isFreeCall()) 0 else 1 ))
                        Logger.log("live_log2",videoCallBean?.girlId.toString())
                        Logger.log("live_log2",girl?.authorId.toString())
                        // Only a leave by the user of the current call re-checks the connect
                        // layout; a missing data object throws here and is swallowed above.
                        if(videoCallBean?.girlId==commandModel.data!!.anotherId){
                            checkConnectLayout()
                        }
                    }
                    "addSpecial"->{
                        CommonConfig.getInstance().onAddSpecial()
                    }
                    "notification"->{
                        val path=if(commandModel!!.data!!.uri.isNullOrEmpty()) null else Uri.parse(commandModel!!.data!!.uri).path
                        // In payZego mode only the buy-popup route is shown; in any other mode
                        // every notification is shown. A null or empty uri gives a null path,
                        // which never matches the route.
                        if(payMode!="payZego" || path==RoutePaths.buyPopWindowPath){
                            CallNotifier.showPopupNotification(commandModel!!.data!!.message, commandModel!!.data!!.uri)
                        }
                    }
                    "enterPhoneNo"->{
                        WhatsappInputDialog.FACTORY.newInstance(commandModel.data?.message,commandModel.data?.phone).show(supportFragmentManager, "PhoneNumberDialog")
                    }
                    LiveActionKeys.tryStartSpin->{
                        RxBus.get().post("TRY_START_SPIN",it)
                    }
                    LiveActionKeys.askForGift->{
                        // Without data or a callManager, the gift request is dropped.
                        it.data?.let {open->
                            val gift= GiftResolver.findGiftById(open.giftId)
                            callManager?.c(open.desc,open.giftId,open.showSeconds,GiftSendAction(gift, commandModel,this))
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 跳转到聊天会话页
     */
    private fun openChatDetail(girl: Girl) {
        val intent = Intent(this@PlayVideoNewActivity, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.EXTRA_AUTHOR_ID, girl.authorId)
        bundle.putString(ChatDetailActivity.EXTRA_NICKNAME, girl.nickname)
        bundle.putString(ChatDetailActivity.EXTRA_DETAIL_TYPE, girl.type)
        bundle.putString(ChatDetailActivity.EXTRA_GENDER, girl.gender ?: "female")
        // For chatGirl the open id is the author id; every other type uses the udid.
        if("chatGirl" == girl.type)
            bundle.putString(ChatDetailActivity.EXTRA_OPEN_ID, girl.authorId)
        else
            bundle.putString(ChatDetailActivity.EXTRA_OPEN_ID, girl.udid)
        // With no avatars the photo extra is an empty string, not absent.
        bundle.putString(ChatDetailActivity.EXTRA_PHOTO, girl.avatarList?.getOrNull(0)?.url ?: "")
        bundle.putSerializable(ChatDetailActivity.EXTRA_GIRL, girl)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun scheduleFakeEditCheck() {
        ThreadUtils.postDelayed(Runnable {
            // A null mode list means the fake input is never shown; a null call mode is matched as
            // an empty string.
            if (CommonConfig.getInstance().getFakeInputModes() != null && CommonConfig.getInstance().getFakeInputModes()!!.contains(getCallMode().orEmpty())) {
                findViewById<CannotInputEditText?>(R.id.edit_fake)?.visibility = View.VISIBLE
                findViewById<CannotInputEditText?>(R.id.edit_fake)?.setSingleClickListener { onFakeEditClick() }
                presenter?.loadHistory(getCallMode())
            }
            // Marked done whether or not the fake input was shown.
            setFakeCheckDone(true)
        }, (2..3).random() * 1000L)
    }

}
