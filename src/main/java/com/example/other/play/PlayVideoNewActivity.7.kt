package com.example.other.play

import android.os.CountDownTimer
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import com.example.cache.VideoCacheManager
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.App2
import com.example.config.base.BasePayActivity
import com.example.config.base.LoadingManager
import com.example.config.model.VideoCallBean
import com.example.config.network.api.ApiClient
import com.example.config.view.GiftView
import com.example.other.R
import com.example.other.util.PlayHelper
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PlayVideoNewActivity : BasePayActivity(), PlayVideoView,
    GiftView.OnGiftListener {

    lateinit var playPresenter: PlayVideoPresenter
    private var countDownTimer3: CountDownTimer? = null
    private var isInterrupted = false

    private var videoCallBean: VideoCallBean?=null
    private var isCallConnected2 = false
    private var currentGirlId: String? = null
    private var playHelper: PlayHelper? = null
    private var pendingTask: Runnable? = null
    private var authorId: String? = null


    companion object {
        private val autoPlayExtraKey = ""
        private var lastPlayTime = 0L
        private var callTimeoutMillis = 0L
    }

    private fun requestVideoCall(girlId: String) {
        // A request for the girl id already held in currentGirlId returns at once without touching
        // the network.
        if (this.currentGirlId == girlId) return
        CommonConfig.getInstance().refresh()
        if (!CommonConfig.getInstance().isZegoLoggedIn()) {
            CommonConfig.getInstance().loginZegoRoom()
        }
        // The request runs on the IO scheduler, and both consumers run on the main thread, so the
        // view changes below happen there.
        ApiClient.getService()
            .getVideoCallGirl(girlId, isInterrupted)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    setPaused(false)
                    LoadingManager.getInstance().dismiss()
                    // Coins are stored only when the response carries a non-negative count that
                    // differs from getQuotaUsed(). A negative count keeps the local value, and no
                    // "UPDATE_TASK" event is posted when nothing changed.
                    if (it.coins >=0 && CommonConfig.getInstance().getQuotaUsed() != it.coins) {
                        CommonConfig.getInstance().setCoins(it.coins)
                        RxBus.get().post(
                            "UPDATE_TASK",
                            CommonConfig.getInstance().getQuotaUsed().toString()
                        )
                    }
                    // Elapsed milliseconds since getStartTime(). The 3000 ms branches below pad
                    // the wait so the whole wait lasts at least 3 s: 1200 ms elapsed gives an 1800
                    // ms countdown, and 3500 ms elapsed gives 0.
                    setConsumeTime(System.currentTimeMillis() - getStartTime())
                    // The chat list is replaced only by a non-empty list, so a null or empty list
                    // keeps the messages already shown.
                    if (!it.activeChatMsgList.isNullOrEmpty()) {
                        getAdapter().V().clear()
                        getAdapter().I(it.activeChatMsgList)
                    }
                    applyVideoCallBean(it)
                    // Only these two types keep a girl id and call id for the call. Every other
                    // type resets both to "" so values from an earlier call don't linger.
                    if ("payZego" == it.getVideoCallType() || "freeZego" == it.getVideoCallType()) {
                        CommonConfig.getInstance().setGirlIdForCall(it.getGirlId())
                        CommonConfig.getInstance()
                            .setCallId(it.getRoomInfo()?.getCallId() ?: "")
                    } else {
                        CommonConfig.getInstance().setGirlIdForCall("")
                        CommonConfig.getInstance().setCallId("")
                    }

                    // When the response names a girl other than the one requested, the shown
                    // nickname and avatars are taken from the response.
                    if (it.getGirlId() != girlId
                        && "payZego" == it.getVideoCallType()
                    ) {
                        setGirlInfoShown(true)
                        getCurrentGirl()?.nickname = it.getNickname()
                        getCurrentGirl()?.setAvatarList(it.getAvatarList())
                    }
                    setUserId(it.getGirlId())
                    setAuthorId(it.getGirlId())
                    getCurrentGirl()?.setAuthorId(getAuthorId())
                    getPresenter().loadGirlInfo(it.getGirlId())
                    // Throws if no bean is held at this point.
                    CommonConfig.getInstance().setCurrentGirlId(getVideoCallBean()!!.getGirlId())
                    CommonConfig.getInstance()
                        .setShowAppMsg(
                            getVideoCallBean()!!.getShowAppMsg() ?: true
                        )
                    setSessionType(it.getUserType())
                    setCallerId(it.getRoomInfo()?.getRoomId() ?: "")
                    setRoomId(it.getRoomInfo()?.getStreamId() ?: "")
                    setExitTip(it.getRoomInfo()?.getHisStreamId() ?: "")
                    // A missing type falls back to "10s" and takes the fixed ten-second branch.
                    setVideoCallType(it.getVideoCallType() ?: "10s")
                    Logger.log(getChannelName(), "videoCall: ${getCallType()}")
                    updateVideoCallUi()

                    if (getVideoCallBean()?.showWhatsapp == true) {
                        (findCachedView(R.id.whatapp_need_coin) as ImageView?)?.visibility = View.VISIBLE
                    } else {
                        (findCachedView(R.id.whatapp_need_coin) as ImageView?)?.visibility = View.GONE
                    }

                    (findCachedView(R.id.hide_camera) as CheckBox?)?.visibility = View.GONE
                    // Types not listed here, such as "realZego", leave the timers and the game
                    // group unchanged.
                    when (getCallType()) {
                        "busy" -> {
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            callStartCountdown(countTime) {
                                showBusyGirls(it.busyGirlList)
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }

                        //玩法视频
                        "payVideo" -> {
                            preparePayVideo()
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            callStartCountdown(countTime) {
                                onPreviewEnd()
                                // The charge happens only after the preview ends. A missing author
                                // id is sent as "-1".
                                CommonConfig.getInstance().deductForPageWithAuthor("coinsPerVideoCall",getCurrentGirl()?.getAuthorId() ?: "-1")
                            }

                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //玩法视频 倒计时10s
                        "10s" -> {
                            // Fixed at 10000 ms whatever time has already passed, then the
                            // activity closes.
                            callStartCountdown(10000) {
                                finish()
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //玩法免费视频
                        "freeVideo" -> {
                            startFreeTimer()
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            callStartCountdown(countTime) {
                                showTip("freeTip")
                                onPreviewEnd()
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //收费zego
                        "payZego" -> {
                            runEnterZegoRoom()
                            if (getVideoCallBean()?.spinOptionList.isNullOrEmpty()) {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                            } else {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.VISIBLE
                            }
                            //是否获取模糊状态
                            if (getVideoCallBean()?.showBlurScreen == true){
                                (findCachedView(R.id.hide_camera) as CheckBox?)?.visibility = View.VISIBLE
                            }
                        }
                        //免费zego
                        "freeZego" -> {
                            startFreeTimer()
                            runEnterZegoRoom()
                            //是否有转盘
                            if (getVideoCallBean()?.spinOptionList.isNullOrEmpty()) {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                            } else {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.VISIBLE
                            }

                        }
                        //zego直播
                        "subZego" -> {
                            runEnterZegoRoom()
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //玩法模糊视频
                        "blurVideo" -> {
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            val playSec = it.playSec
                            val connectSec = it.connectSec
                            // With playSec 0 and connectSec 0 the call is bought and the activity
                            // finished, and the return skips the start step below. With playSec 0
                            // and connectSec 5 the countdown is 5000 ms. Any non-zero playSec uses
                            // the padded 3 s wait.
                            if (playSec == 0){
                                if (connectSec==0){
                                    setRated(true)
                                    buyAndFinish("coinsPerVideoCall",1,true,true)
                                    return@Consumer
                                }
                            }
                            callStartCountdown(if (playSec == 0) connectSec * 1000L else countTime) {
                                onPreviewEnd()
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                    }

                    //是否开始
                    when(getCallType()){
                        "realZego" -> {
                            startRealZegoCall()
                        }
                        else -> {
                            if (isCallActive()){
                                startVideoCall()
                                return@Consumer
                            }
                            if ("chatGirl" == getVideoCallBean()!!.getUserType()) {
                                startVideoCall()
                                return@Consumer
                            }
                            if ("mock" == getVideoCallBean()!!.getUserType()) {
                                startVideoCall()
                                return@Consumer
                            }
                            startVideoCall()
                        }
                    }
                },
                Consumer {
                    // On a failed request the error handlers run and the failure is logged against
                    // URL13.
                    onAudioStateChanged(true)
                    onVideoCallError()
                    CommonConfig.getInstance()
                        .onUrlError(CommonConfig.LogUrl.URL13, it)
                })
    }


    private fun preloadVideo() {
        try {
            // Only the first play URL is preloaded, or null when there is no list. Any preload
            // failure is ignored, and playback goes on without the cache.
            VideoCacheManager.getInstance()
                .preload(
                    App2.AppContext.getContext(),
                    if (videoCallBean?.getVideo()?.getPlayUrlList() != null) videoCallBean?.getVideo()
                        ?.getPlayUrlList()!![0] else null,
                    videoCallBean?.getVideo()?.getLink(),
                    null,
                    null
                )
        } catch (e: Throwable) {
        }
    }

    private fun reportLiveChatEvent(reason: String) {
        // Charges one minute's rate under "live_chat_girl". A missing author id is sent as "".
        CommonConfig.getInstance().consumeCoinsWithReason(
            getCoinsPerMinute(),
            "live_chat_girl",
            authorId ?: "",
            reason,
            CommonConfig.getInstance().getPayId()
        )
        showConsumeAnimation()
    }

    private fun cancelCountDown(){
        // Does nothing when no timer has been created.
        countDownTimer3?.cancel()
    }

}
