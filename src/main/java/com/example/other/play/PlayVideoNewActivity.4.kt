package com.example.other.play

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ToastUtil
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.net.ReportRepository
import com.example.config.setSingleClickListener
import com.example.config.view.gift.AnimationStateListener
import com.example.other.R
import com.willy.ratingbar.RotationRatingBar
import im.zego.zegoexpress.ZegoExpressEngine
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), ChatView, AnimationStateListener {
    private var callId: String? = null

    private var countDownTimer3: CountDownTimer? = null

    private var countDownTimer: CountDownTimer? = null

    private var callTimer: CountDownTimer? = null

    private var isAnimationRunning = false

    private var animator: ObjectAnimator? = null

    private var callLibrary: String? = null

    private var isPlaying = false

    private var loopTimer: CountDownTimer? = null

    private var isCaller: Boolean = false

    private var zegoEngine: ZegoExpressEngine? = null

    lateinit var presenter: PlayView

    private fun showRatingDialog(reportId: String, forced: Boolean) {
        // A Dialog needs a live window, so nothing is built once the activity is finishing or
        // destroyed.
        if (isFinishing || isDestroyed) return

        runOnUiThread {
            val dialog = Dialog(this)
            val contentView = LayoutInflater.from(this).inflate(R.layout.rate_pop, null)
            dialog.setContentView(contentView)

            // A forced dialog ignores back presses and outside taps. With the close button hidden
            // below, submitting is the only way out.
            if (forced) dialog.setCancelable(false)

            dialog.window?.setBackgroundDrawable(null)

            // Subtracting 0dp keeps the full screen width, for example 1080 - 0 = 1080 px.
            dialog.window?.attributes?.width =
                CommonConfig.getInstance().getScreenWidth() -
                        AutoSizeUtils.dp2px(App2.AppContext.getContext(), 0f)
            dialog.window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT


// 监听关闭
            dialog.setOnDismissListener {
                // Every dismissal finishes the activity. For "freeZego" the players are reset and
                // the room is left with reason "6" first.
                when(callType) {
                    "freeZego"->{
                        setupPlayers()
                        leaveRoom("6")
                        finish()
                    }
                    else->{
                        finish()
                    }
                }
            }

            // 关闭按钮
            if (forced) {
                contentView.findViewById<View>(R.id.close)?.visibility = View.GONE
            } else {
                contentView.findViewById<View>(R.id.close)?.setSingleClickListener {


                    dialog.dismiss()

                }
            }



            // 控件初始化
            val girl = getGirl()
            val tvName = contentView.findViewById<TextView>(R.id.girl_name)
            val tvTip = contentView.findViewById<TextView>(R.id.tip)
            val ratingBar = contentView.findViewById<RotationRatingBar>(R.id.rating)
            val errorTips = contentView.findViewById<TextView>(R.id.error_tips_tv)
            val rate1Layout = contentView.findViewById<LinearLayout>(R.id.rate1)
            val rate2Layout = contentView.findViewById<LinearLayout>(R.id.rate2)
            val rate1Img = contentView.findViewById<ImageView>(R.id.rate1_img)
            val rate2Img = contentView.findViewById<ImageView>(R.id.rate2_img)
            val editMsg = contentView.findViewById<EditText>(R.id.edit_msg)
            val submitBtn = contentView.findViewById<AppCompatButton>(R.id.sub_btn)
            val avater = contentView.findViewById<ImageView>(R.id.girl_icon)

            // 默认状态
            var rateVal = "like"

            // 星级变化
            ratingBar?.setOnRatingChangeListener { _, _ ->
                errorTips?.visibility = View.GONE
            }

            // 数据绑定
            tvName?.text = girl?.nickname
            tvTip?.text ="Please rate this girl and your rate is quite important."

            // 点赞
            rate1Layout?.setSingleClickListener {
                rate1Img?.setImageDrawable(getDrawable(R.drawable.rate_12))
                rate2Img?.setImageDrawable(getDrawable(R.drawable.rate_21))
                rateVal = "like"
            }

            // 点踩
            rate2Layout?.setSingleClickListener {
                rate1Img?.setImageDrawable(getDrawable(R.drawable.rate_11))
                rate2Img?.setImageDrawable(getDrawable(R.drawable.rate_22))
                rateVal = "diss"
            }
            // The layout must contain girl_icon, or the non-null assertion throws. The first
            // avatar URL is tried, with the whole list and author id also passed to the cache.
            IconUrlCache.getInstance().loadIcon(girl?.avatarList?.getOrNull(0)?.url, girl?.authorId, girl?.avatarList, avater!!, RequestOptions().transform(
                CircleCrop()
            ).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.girl_blur_round), DrawableTransitionOptions.withCrossFade())

            // 提交
            submitBtn?.setSingleClickListener {
                // Submitting needs at least part of a star. Otherwise the error text and a toast
                // show and the dialog stays open.
                if (ratingBar!!.rating > 0 && rateVal.isNotBlank()) {
                    val data = JSONObject()

                    // A JSON failure only drops the analytics event. The rating is still sent and
                    // the dialog still closes.
                    try {
                        data.put(
                            LogKeys.clickName,
                            "submit"
                        )
                        data.put(
                            LogKeys.clickElement,
                            "BUTTON"
                        )
                        data.put(
                            LogKeys.clickAction,
                            "CLOSE"
                        )
                        data.put(
                            "page_url", "video_chat"
                        )
                        data.put("rating", ratingBar?.rating)
                        data.put(
                            "source_channel",
                            "video_call"
                        )
                        data.put("author_id_str", authorId)

                        data.put(
                            "task_name",
                            "chatGril_rating"
                        )
                        data.put(
                            LogKeys.library,
                            callType
                        )

                        EventLogger.instance.trackClick(data)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    ReportRepository.submitRating(
                        reportId = reportId,
                        rating = ratingBar?.rating,
                        rateVal = rateVal,
                        description = editMsg?.text?.toString(),
                        callType=callType
                    )

                    // Dismissing here triggers the dismiss listener above, which finishes the
                    // activity.
                    dialog.dismiss()
                } else {
                    errorTips?.visibility = View.VISIBLE
                    ToastUtil.showShort("Please select star before commit~")
                }
            }

            // 显示弹窗
            findViewById<ConstraintLayout>(R.id.connect_layout)?.post {
                // The outer catch covers failures of show() itself. The inner one only covers
                // building the event.
                try {
                    dialog.show()
                    val data = JSONObject()
                    try {

                        // Unlike the submit event, source_channel here carries the room id.
                        data.put(
                            "source_channel",
                            roomId
                        )

                        data.put("author_id_str", authorId)

                        data.put(
                            "page_url",
                            "video_call"
                        )
                        data.put(
                            LogKeys.library,
                            callType
                        )

                        EventLogger.instance.trackTask(
                            SensorsLogConst.Tasks.CHATGIRL_RATING,
                            data
                        )

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun startCountdown(coinTime: Long, onFinish: () -> Unit) {
        // cancelCountDown runs before countDownTimer3 is replaced.
        cancelCountDown()

        // Ticks every 1000 ms do nothing. Only onFinish matters, for example coinTime 30000 calls
        // it once after about 30 s.
        countDownTimer3 = object : CountDownTimer(coinTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                onFinish.invoke()
            }
        }
        countDownTimer3?.start()
    }

    private fun releaseLiveView() {
        // The played stream is identified by callId, so stopping is skipped when there is none.
        if (!callId.isNullOrEmpty()) {
            zegoEngine?.stopPlayingStream(callId)
        }

        // 恢复背景模糊
        if (callLibrary == "freeZego" || callLibrary == "subZego") {
            findViewById<ImageView>(R.id.live_blur).alpha = 1f
        }
    }

    private fun onAppBackground() {
        // The in-call flag is cleared first. After that, duration is reported before leaving the
        // room and before the timers are cancelled.
        ZegoEngineHolder.setInCall(false)
        setupPlayers()
        reportCallDuration2()

        leaveRoom("appbackground")
        callTimer?.cancel()

        countDownTimer?.cancel()
        onCallEnded()
    }

    companion object {
        /**
         * Kept in the companion, so one value is shared by all instances of this activity in the
         * process.
         */
        private var lastTimestamp: Long = 0
    }

}
