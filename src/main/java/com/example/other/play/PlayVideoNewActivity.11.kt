package com.example.other.play

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ui.notify.NotificationPopup
import com.bumptech.glide.request.RequestOptions
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundPoolManager
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogParams
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.setSingleClickListener
import com.example.config.view.BlurTransform
import com.example.config.view.BottomPopup
import com.example.config.view.CannotInputEditText
import com.example.config.view.DialogHelper
import com.example.other.R
import com.example.other.chat.MsgTipAdapter
import im.zego.zegoexpress.ZegoExpressEngine
import jp.wasabeef.glide.transformations.BlurTransformation
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), PlayView, DialogHelper.Listener {
	private val logTag3 = ""
	
	private var streamId: String? = null
	private var streamIdOther: String? = null
	
	private var authorId: String? = null
	private var videoCallBean: VideoCallBean? = null
	
	private var callSeconds = 0
	
	private var girl: Girl? = null
	
	private var callConnected = false
	
	private lateinit var adapter: MsgTipAdapter
	
	private var callTimer: android.os.CountDownTimer? = null
	private var countDownTimer2: android.os.CountDownTimer? = null
	private var callMode: String? = null
	
	private var lastCallTime = 0L
	private var isBlocked2 = false
	private var currentGirlId: String? = null
	private var is_interrupt = false
	
	private var blurStartTime = 0L
	private var isBlurEnabled = false
	
	private var callLibrary: String? = null
	private var sourceChannel: String? = null
	private var chatEnded = false
	private var retryCount = 0 // 重试次数
	
	private var popupWindow: PopupWindow? = null
	
	private var blurElapsedSec = 0 // 用于统计模糊页已显示的秒数（独立倒计时）
	
	private var coinsPopup: BottomPopup? = null
	private var indexValue = 0
	
	private var lastPingTime = 0L
	private var isEndCalled = false // 是否已经执行过 endCall()
	
	private var zegoEngine: ZegoExpressEngine? = null
	private var roomId2: String? = null
	private var isCoinsPopupShowing = false
	private var isInputLocked = false
	
	fun isWithinBanHungUp(): Boolean {
		return if ("payZego" == callLibrary || "freeZego" == callLibrary) {
			val currentTime = System.currentTimeMillis()
			val diffTime = currentTime - lastPingTime
			Logger.log(logTag3, "payZegoStartTime:${lastPingTime} diffTime:$diffTime")
			// True only for Zego pay and free calls within banHungUpSec of lastPingTime. For
			// example, 10 sec allows a 10000 ms gap. A missing value gives 0, which needs a gap of
			// 0 ms or less.
			diffTime <= (videoCallBean?.banHungUpSec ?: 0) * 1000
		} else {
			false
		}
	}
	
	fun setInterrupted(h: Boolean) {
		is_interrupt = h
	}
	
	/**开启计时器*/
	fun startCallTimer() {
		// Cancel any running timer first so a restart never leaves two timers counting.
		callTimer?.cancel()
		
		callSeconds = 0
		
		// Int.MAX_VALUE ms is about 24.8 days, so this timer in effect never finishes and onFinish
		// does nothing; the call runs until cancelled.
		callTimer = object : android.os.CountDownTimer(Int.MAX_VALUE.toLong(), 1000) {
			@SuppressLint("SetTextI18n")
			override fun onTick(millisUntilFinished: Long) {
				// Ticks that arrive after the activity is finishing or destroyed change nothing.
				if (!isFinishing && !isDestroyed) {
					// callSeconds counts 1..59 then wraps to 0, so the free-time check fires once
					// per minute. For example, 30 free seconds triggers at 30s, 90s and 150s; a
					// value of 60 or more never matches.
					callSeconds++
					if (callSeconds == 60) {
						callSeconds = 0
					}
					if (callSeconds == getFreeCallSeconds()) {
						// 余额足够时自动扣费继续通话，否则结束并显示模糊
						if (CommonConfig.instance.coins >= requiredCoins) {
							chargeCall("auto")
						} else {
							// Timers are stopped and the counter reset before leaving the room, so
							// no later tick charges again for this call.
							onFreeTimeUp()
							freeTimer?.cancel()
							remainTimer?.cancel()
							callSeconds = 0
							showBlurView()
							leaveRoom("4")
							reportCallDuration2()
							handleInsufficientCoins()
							showRechargePopup()
						}
					}
				}
			}
			
			override fun onFinish() {}
		}
		
		callTimer?.start()
	}
	
	fun endCall() {
		// Guard makes endCall run once; later calls return at once.
		if (isEndCalled) return
		isEndCalled = true
		chatEnded = true
		callTimer?.cancel()
		isBlurEnabled = false
		stopStreams()
		leaveRoom("3")
		resetCallViews()
		
		// For a blocked user, teardown is done but no end popup or rating is shown.
		if (isBlocked2) return
		
		when (callLibrary) {
			"freeZego" -> {
				if (!callConnected) showBlurView()
				showFreeFinishPopup()
			}
			
			"subZego" -> {
				if (!callConnected) showBlurView()
				showFreeFinishPopup()
			}
			
			"payZego" -> {
				// The rating dialog is skipped while the coins popup is up.
				if (isCoinsPopupShowing) return
				showRatingDialog(authorId ?: "", false)
			}
		}
	}
	
	// 重试次数管理
	fun setRetryCount(count: Int) {
		retryCount = count
	}
	
	
	// 安全关闭弹窗
	fun dismissPopup() {
		// Dismiss only while the activity is alive.
		if (!isFinishing && !isDestroyed) {
			popupWindow?.dismiss()
		}
	}
	
	fun getAdapter(): MsgTipAdapter {
		return adapter
	}
	
	// 退出房间并上报退出事件
	fun leaveRoom(type: String) {
		Logger.log("test_progress2", "logoutRoom videoCallType:$callLibrary type:$type")
		// Global room and stream ids are cleared before any logout or report.
		CommonConfig.instance.currentRoomId = ""
		CommonConfig.instance.currentStreamId = ""
		
		roomId2?.let {
			// The main room stays joined; only a separate call room is logged out.
			if (CommonConfig.instance.mainRoomId == it) {
				Logger.log(logTag3, "主房间号连麦结束不能退出 roomId:$it")
			} else {
				zegoEngine?.logoutRoom(it)
			}
		}
		
		when (callLibrary) {
			"freeZego" -> {
				reportCallDuration()
				lastPingTime = 0L
			}
			
			"payZego" -> {
				lastPingTime = 0L
			}
			
			"subZego" -> {
				reportCallDuration()
			}
			
		}
		
		// Mock calls still log out and report duration but send no LOGOUT event.
		if ("mock" == callMode) return
		
		val json = JSONObject()
		try {
			json.put("task_action", "LOGOUT")
			json.put("roomid", roomId2)
			json.put("library", callLibrary)
			json.put("msg", type)
			// 0 while VIP is active, otherwise 1.
			json.put("if_charge", if (isVipActive()) 0 else 1)
			json.put("streamid", streamId)
			json.put("streamid_other", streamIdOther)
			json.put("author_id_str", authorId)
			json.put("source_channel", sourceChannel)
			json.put(SensorsLogParams.freeMatchKey, videoCallBean?.freeMatch ?: false)
			
			EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, json)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	fun setAuthorId(recId: String) {
		this.authorId = recId
	}
	
	fun getCallMode(): String? {
		return callMode
	}
	
	fun setUserId(recId: String) {
		this.currentGirlId = recId
	}
	
	fun getBlurElapsedSec(): Int {
		return blurElapsedSec
	}
	
	
	fun setVideoCallType(recType: String) {
		this.callLibrary = recType
	}
	
	fun getLoadingView(): BottomPopup? {
		return coinsPopup
	}
	
	fun setBlurStartTime(value: Long) {
		blurStartTime = value
	}
	
	fun getRemainingFreeSec(): Int {
		return indexValue
	}
	
	
	fun setZegoStartTime(time: Long) {
		lastPingTime = time
	}
	
	/**本人观看模糊*/
	fun showBlurView() {
		Logger.log("test_progress2", "showBlur")
		if (isFinishing || isDestroyed) return
		CommonConfig.instance.blurAuthorId = authorId
		// Marks the call as connected, so a later endCall does not show the blur again.
		callConnected = true
		if (CommonConfig.instance.cannotInputTypes?.contains(callMode ?: "") == true &&
			isInputLocked.not()
		) {
			findViewById<CannotInputEditText>(R.id.edit_fake)?.visibility = View.VISIBLE
			findViewById<CannotInputEditText>(R.id.edit_fake)?.setSingleClickListener { showPopup() }
			getPresenter()?.getCannotInputEtBottomText(callMode)
		}
		
		// Posted so the change applies after the view is laid out.
		findViewById<TextView>(R.id.free_remain_time_tip)?.post {
			findViewById<TextView>(R.id.free_remain_time_tip)?.visibility = View.INVISIBLE
			findViewById<TextView>(R.id.free_remain_time_tip)?.postInvalidate()
		}
		CommonConfig.instance.isVideoPlaying = false
		SoundPoolManager.instance.stopAll()
		
		showPopup()
		findViewById<ConstraintLayout>(R.id.live_blur_layout).visibility = View.VISIBLE
		// The first avatar is used; with none, the default blur drawable is loaded.
		val imageUrl = girl?.avatarList?.getOrNull(0)?.url.orEmpty() // 使用安全调用和空值检查
		
		if (imageUrl.isEmpty()) {
			// 如果没有URL，直接加载默认的blur资源
			ImageLoader.with(App2.AppContext.getContext())
				.load(R.drawable.live_blur)
				.apply(
					RequestOptions.bitmapTransform(
						BlurTransform(App2.AppContext.getContext())
					)
				)
				.into(findViewById<ImageView>(R.id.live_blur))
		} else {
			ImageLoader.with(App2.AppContext.getContext())
				.load(imageUrl)
				.apply(RequestOptions.bitmapTransform(BlurTransformation(25, 5)))
				.into(findViewById<ImageView>(R.id.live_blur))
			
			// Free modes keep the blurred avatar partly see-through, at 0.8 against 1.0.
			if ("freeZego" == callLibrary || "subZego" == callLibrary || "freeVideo" == callLibrary) {
				findViewById<ImageView>(R.id.live_blur).alpha = 0.8f
			} else {
				findViewById<ImageView>(R.id.live_blur).alpha = 1F
			}
			
			
		}
		findViewById<LinearLayout>(R.id.live_blur_click_layout)?.setSingleClickListener {
			// Listed types pass their own type; any other falls back to "coinsPerVideoCall".
			when (getVideoCallType()) {
				"subZego",
				"freeZego",
				"realZego",
				"freeVideo",
				"payVideo",
				-> {
					showBlurView2(getVideoCallType(), 1, true, true)
				}
				
				else -> {
					showBlurView2("coinsPerVideoCall", 1, true, true)
				}
			}
		}
		
		findViewById<TextView>(R.id.blur_price)?.text = " ${getCoinsPerMinute()} coins/min"
		var textEmpty = videoCallBean?.blurBtnDesc.isNullOrEmpty()
		if (textEmpty) {
			findViewById<TextView>(R.id.blur_tip)?.visibility = View.GONE
		} else {
			findViewById<TextView>(R.id.blur_tip)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.blur_tip)?.text = videoCallBean?.blurBtnDesc.toString()
		}
		
		findViewById<ConstraintLayout>(R.id.free_tip_layout).visibility = View.VISIBLE
		
		findViewById<TextView>(R.id.free_tip_tv)?.text = "Try send her a gift to remove the videocall blur~"
		
		findViewById<ConstraintLayout>(R.id.free_tip_layout)?.setSingleClickListener {
			showGiftDialog()
		}
		
		if (callLibrary == "subZego" || callLibrary == "freeZego") {
			// Cancel the previous blur countdown so repeated calls do not stack timers.
			countDownTimer2?.cancel()
			// Runs for blurSec seconds; blurSec 15 gives 15000 ms. A null or 0 value finishes at
			// once and ends the call. blurElapsedSec is not reset here.
			countDownTimer2 = object : CountDownTimer((videoCallBean?.blurSec ?: 0) * 1000L, 1000) {
				@SuppressLint("SetTextI18n")
				override fun onTick(millisUntilFinished: Long) {
					blurElapsedSec++
					val countdownSec = (videoCallBean?.blurSec ?: 0) - blurElapsedSec
					findViewById<TextView>(R.id.free_tip_tv)?.text = "Try send her a gift to remove the videocall blur~"
				}
				
				override fun onFinish() {
					if (getVideoCallType() == "freeZego") {
						Logger.log(getCallType(), "showblur freezego")
						onFreeTimeUp()
						reportCallDuration2()
					} else if (getVideoCallType() == "subZego") {
						finishSubCall()
					}
					leaveRoom("blurSec")
					finishCallPage()
				}
			}.apply {
				start()
			}
			Logger.log(logTag3, "currentBean?.blurSec ${videoCallBean?.blurSec?.toString()}")
		}
	}
	
	fun getStartTime(): Long {
		return lastCallTime
	}
	
	/**calling 失败*/
	fun handleCallFailure(code: Int) {
		// Code 1002061 resets the Zego login state and logs in again.
		if (1002061 == code) {
			CommonConfig.instance.resetZegoLogin()
			loginZegoRoom()
		} else if (CommonConfig.instance.callFailedCodes.contains(code)) {
			
			// With no configured description, no popup is shown.
			if (CommonConfig.instance.configData?.callFailedDesc.isNullOrEmpty()) return
			
			val popup = NotificationPopup.createPopup(
				this,
				CommonConfig.instance.configData?.callFailedDesc.toString(),
				{ },
				{ },
				false,
				false
			)
			
			
			// A failure while showing the popup is caught and printed.
			try {
				popup.U(findViewById<ConstraintLayout>(R.id.container_play_new))
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		
	}
	
}
