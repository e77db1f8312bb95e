package com.example.other

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoadTracker
import com.example.config.ImageLoader
import com.example.config.LinkClickUtils
import com.example.config.LocaleUtil
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.DeviceId
import com.example.config.ViewAnimations
import com.example.config.base.SoundPoolManager
import com.example.config.coin.PayActivity
import com.example.config.coin.PayWebActivity
import com.example.config.config.AppConfigKeys
import com.example.config.config.RoomModeKeys
import com.example.config.config.RoutePaths
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.Girl
import com.example.config.model.Girl.AvatarBean
import com.example.config.model.MsgList.ItemList
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.liveroom.LiveRoomActivity
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.umeng.analytics.MobclickAgent
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

/**
 * 通知工具类
 */
object CallNotifier {
    
    /**
     * Both lists grow across calls, and only their addAll calls are synchronized.
     */
    private val girlList = ArrayList<Girl>()
    private val msgList = ArrayList<ItemList>()
    /**
     * This is cleared by the first processMessageList call.
     */
    private var firstLoad = true
    /**
     * It starts at 0, so the first banner is never throttled.
     */
    private var lastNotifyTime: Long = 0

    // 通知视图的触摸状态
    private var touchX = 0f
    private var touchY = 0f
    private var dragX = 0f // 记录X方向上的累计移动距离
    private var dragY = 0f // 记录Y方向上的累计移动距离
    private var touchDownTime: Long = 0
    
    // 视频通话对话框
    @JvmField
    var videoCallDialog: Dialog? = null

    /** Hands the cross-module call service (io.github.prototypez.service.a.b) the incoming-call popup; done when the app starts. */
    @JvmStatic
    fun install() {
        io.github.prototypez.service.a.b.handler = { girl -> showVideoCall(girl, 0L) }
    }

    /**
     * 显示网络提示
     */
    @JvmStatic
    fun showNetworkTip(tip: String) {
        // An empty tip shows nothing, and nothing is shown without a top activity either.
        if (tip.isEmpty()) {
            return
        }
        val currentActivity = App2.AppContext.getTopActivity()
        if (currentActivity != null) {
            val view = LayoutInflater.from(App2.AppContext.getContext()).inflate(
                R.layout.notification_layout_network,
                currentActivity.window.decorView as ViewGroup, false
            )
            view.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(App2.AppContext.getContext()), 0, 0)
            val msg = view.findViewById<AppCompatTextView>(R.id.msg)
            msg.text = tip

            val animYTop = ObjectAnimator.ofFloat(
                view,
                "translationY",
                0f,
                -AutoSizeUtils.dp2px(App2.AppContext.getContext(), 80f).toFloat()
            )
                .setDuration(500)
            val animYBottom = ObjectAnimator.ofFloat(
                view, "translationY",
                -AutoSizeUtils.dp2px(App2.AppContext.getContext(), 80f).toFloat(), 0f
            )
                .setDuration(500)
            val animatorSet = AnimatorSet()
            // The 6000 ms delay runs alongside the 500 ms slide-in, not after it. The slide-out
            // starts once both finish. So the tip is fully in at 500 ms, starts leaving at 6000 ms
            // and is removed at about 6500 ms.
            animatorSet.play(animYTop).after(animYBottom).after(6000L)
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The view is removed on the main thread, whichever thread ends the animation.
                    ThreadUtils.post(Runnable {
                        App2.AppContext.removeView(
                            view
                        )
                    })
                }
            })
            App2.AppContext.addView(view)
            animatorSet.start()
        }
    }

    /**
     * 显示视频通话对话框
     */
    private fun showVideoCallDialog(view: View, animatorSet: AnimatorSet) {
        var currentActivity = App2.AppContext.getTopActivity()
        if (currentActivity == null) {
            return
        }
        // A dialog is never attached to a finishing or destroyed activity.
        if (currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return
        }
        try {
            // Any previous call dialog is dismissed first, so this field holds at most one.
            if (videoCallDialog != null) {
                Logger.log(CallNotifier::class.java.simpleName, "videoCallDialog != null")
                videoCallDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        currentActivity = App2.AppContext.getTopActivity()
        // The top activity is read again after the dismiss. If it is now null, the field becomes
        // null and the setup below is skipped through the safe calls.
        videoCallDialog = if (currentActivity != null) Dialog(currentActivity) else null
        videoCallDialog?.setContentView(view)
        videoCallDialog?.getWindow()?.setBackgroundDrawable(null)
        videoCallDialog?.getWindow()?.getAttributes()?.width = CommonConfig.getInstance().getDialogWidth()
        videoCallDialog?.getWindow()?.getAttributes()?.height = ViewGroup.LayoutParams.MATCH_PARENT
        videoCallDialog?.setCancelable(false)
        // Each dialog cancels the animator set it was shown with, so that set's end handler cannot
        // dismiss a later call.
        videoCallDialog?.setOnDismissListener { dialogInterface ->
            animatorSet.cancel()
            // Dialog dismiss callbacks are posted, so an old dialog's callback can arrive after a
            // newer dialog has been stored here. The field is cleared only when it still holds the
            // dialog being dismissed; a replacement is left alone.
            if (dialogInterface.hashCode() == (videoCallDialog?.hashCode() ?: 0)) {
                videoCallDialog = null
            }
        }
        videoCallDialog?.show()
    }

    /**
     * 显示视频通话通知
     */
    @JvmStatic
    fun showVideoCall(catchGirl: Girl, delayMillis: Long) {
        // This is stamped before any check. Even a call that returns early blocks banners from
        // showNotificationView for the next 10 s.
        lastNotifyTime = System.currentTimeMillis()
        var currentActivity1 = App2.AppContext.getTopActivity() ?: return

        // authorId and udid fill in for each other, so both hold the same id when only one was
        // set. If both are empty, they stay empty.
        if (catchGirl.authorId == null || TextUtils.isEmpty(catchGirl.authorId)) {
            catchGirl.authorId = catchGirl.udid
        }
        if (catchGirl.udid == null || TextUtils.isEmpty(catchGirl.udid)) {
            catchGirl.udid = catchGirl.authorId
        }

        val lastMessage = CommonConfig.getInstance().getLastMessage()
        // A last message of "default" suppresses every call. A non-empty last message also
        // suppresses calls from that same udid, and every call while the app is not active.
        if ("default" == lastMessage) {
            return
        }
        if (lastMessage.isNotEmpty() && catchGirl.udid == lastMessage) {
            return
        }
        if (lastMessage.isNotEmpty() && !CommonConfig.getInstance().isActive()) {
            return
        }

        // No call or banner is shown over the payment screens.
        if (currentActivity1 is PayWebActivity || currentActivity1 is PayActivity) {
            return
        }
        // The parent is null because the view becomes the dialog's content rather than a child of
        // the activity.
        val view = LayoutInflater.from(App2.AppContext.getContext()).inflate(
            R.layout.call_coming_v2,
            null, false
        )
        val imageView: ImageView = view.findViewById(R.id.icon)
        val show_bk_iv: ImageView = view.findViewById(R.id.bk_iv)
        val nicknameTv: TextView = view.findViewById(R.id.name)
        nicknameTv.text = catchGirl.nickname
        val girl_age: TextView = view.findViewById(R.id.girl_age)
        girl_age.text = catchGirl.age.toString()
        val girl_area: TextView = view.findViewById(R.id.girl_area)
        girl_area.text = LocaleUtil.getLocationText(catchGirl.locale, catchGirl.authorId)
        val desc: TextView = view.findViewById(R.id.desc)
        desc.text = catchGirl.description
        val callIcon: ImageView = view.findViewById(R.id.video_call)
        val isFree: ImageView = view.findViewById(R.id.isFree)
        isFree.visibility = if (catchGirl.showFree) View.VISIBLE else View.INVISIBLE
        
        val girl_price: TextView? = view.findViewById(R.id.price)
        if (girl_price != null) {
            // coinsPerMin falls back to the default price. A value of 60 renders as "60coins/min".
            girl_price.setText("" + (catchGirl.coinsPerMin ?: CommonConfig.getInstance().getDefaultPrice()) + "coins/min")
        }
        
        val girl_like: TextView? = view.findViewById(R.id.like_tv)
        if (girl_like != null) {
            girl_like.setText(catchGirl.likeCount.toString())
        }
        
        val cancelIcon: View = view.findViewById(R.id.cancel)
        cancelIcon.setOnClickListener {
            // A free call asks for confirmation before hanging up. A paid call plays the hang-up
            // sound and dismisses the dialog 700 ms later.
            if (catchGirl.showFree) {
                showCancelCallDialog(view, catchGirl)
            } else {
                SoundPoolManager.getInstance().playHungUpSound()
                ThreadUtils.postDelayed(Runnable { dismissVideoCallDialog() }, 700L)

                val json = JSONObject()
                try {
                    json.put("click_name", "hang_up")
                    json.put("click_element", "BUTTON")
                    json.put("click_action", "CLOSE")
                    json.put("task_name", "author_call_pop")
                    json.put(
                        "if_charge", if (catchGirl.showFree) {
                            0
                        } else {
                            1
                        }
                    )
                    json.put("author_id_str", catchGirl.authorId)

                    if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                        json.put("library", catchGirl.type)
                    } else {
                        json.put("library", "mock")
                    }

                    EventLogger.instance
                        .trackClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val closeIcon: View = view.findViewById(R.id.close)
        closeIcon.setOnClickListener {
            // Here the hang-up sound plays before the free-call confirmation as well.
            SoundPoolManager.getInstance().playHungUpSound()
            if (catchGirl.showFree) {
                showCancelCallDialog(view, catchGirl)
            } else {
                ThreadUtils.postDelayed(Runnable { dismissVideoCallDialog() }, 700L)

                val json = JSONObject()
                try {
                    json.put("click_name", "hang_up")
                    json.put("click_element", "BUTTON")
                    json.put("click_action", "CLOSE")
                    json.put(
                        "if_charge", if (catchGirl.showFree) {
                            0
                        } else {
                            1
                        }
                    )
                    json.put("task_name", "author_call_pop")
                    json.put("author_id_str", catchGirl.authorId)

                    EventLogger.instance
                        .trackClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        callIcon.setOnClickListener {
            val json = JSONObject()
            try {
                json.put("click_name", "answer")
                json.put("click_element", "BUTTON")
                // if_charge is 0 for a free call and 1 otherwise.
                json.put(
                    "if_charge", if (catchGirl.showFree) {
                        0
                    } else {
                        1
                    }
                )
                json.put("click_action", "REDIRECT")
                json.put("task_name", "author_call_pop")
                json.put("author_id_str", catchGirl.authorId)
                // A girl without a type is reported under library "mock". The same default goes
                // into the intent below.
                if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                    json.put("library", catchGirl.type)
                } else {
                    json.put("library", "mock")
                }

                EventLogger.instance.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The activity is started from whichever one was on top when the call was built, not
            // from the current top.
            val intent = Intent(currentActivity1, PlayVideoNewActivity::class.java)
            intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, catchGirl)
            intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
            intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "videoCallGirl")
            if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, catchGirl.type)
            } else {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
            }

            intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
            intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, catchGirl.authorId)
            intent.putExtra(PlayVideoNewActivity.PAGE_URL, "pop_up")
            intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, catchGirl.udid)
            intent.putExtra("tanchuang", true)

            // Dismissing fires the dismiss listener, which cancels the set. The set's end handler
            // then skips its own dismissal.
            SoundPoolManager.getInstance().pause()
            dismissVideoCallDialog()
            currentActivity1.startActivity(intent)
        }

        val animYTop: ObjectAnimator = ObjectAnimator.ofFloat(
            view,
            "translationY",
            0f, -AutoSizeUtils.dp2px(App2.AppContext.getContext(), 80f).toFloat()
        )
            .setDuration(500)
        val animYBottom: ObjectAnimator =
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                -AutoSizeUtils.dp2px(App2.AppContext.getContext(), 80f).toFloat(),
                0f
            )
                .setDuration(500)
        val animX: ObjectAnimator = ViewAnimations.createBounceAnimator(callIcon, 1f)!!
        animX.setRepeatCount(100)

        val animatorSet = AnimatorSet()
        // animX, animYBottom and the delayMillis pause all start together when the set starts. The
        // slide-out begins only after the last of them ends. With repeatCount 100 the bounce runs
        // 101 cycles, so it can outlast delayMillis and decide when the call leaves.
        animatorSet.play(animYTop).after(animX).after(animYBottom).after(delayMillis)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // This is set when the dialog's dismiss listener cancels the set. Animator.cancel()
            // reports onAnimationCancel before onAnimationEnd. The flag therefore keeps a
            // dismissal that already happened from pausing the sound and dismissing a second time.
            var cancel: Boolean = false
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                cancel = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                Logger.log(CallNotifier::class.java.simpleName, "onAnimationEnd")
                if (!cancel) {
                    ThreadUtils.post(Runnable {
                        SoundPoolManager.getInstance().pause()
                        dismissVideoCallDialog()
                    })
                }
            }
        })
        // getAvatarList()!! and get(0) throw on a null or empty list. The catch below swallows
        // that, and no call is shown.
        try {
            // This background load has empty callbacks. Only the round icon load below decides
            // whether the call is shown.
            IconUrlCache.getInstance().loadIconWithCallback(
                catchGirl.getAvatarList()!!
                    .get(0).url,
                catchGirl.authorId,
                catchGirl.avatarList,
                show_bk_iv,
                RequestOptions().transform(CenterCrop()).placeholder(R.drawable.show_blur)
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions().crossFade(),
                object : ImageLoadTracker.ResultCallback {
                    override fun onSuccess() {
                    }

                    override fun onFailure() {
                    }
                })

            IconUrlCache.getInstance().loadIconWithCallback(
                catchGirl.getAvatarList()!!
                    .get(0).url,
                catchGirl.authorId,
                catchGirl.avatarList,
                imageView,
                RequestOptions().transform(CircleCrop()).placeholder(R.drawable.girl_blur_round)
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions().crossFade(),
                object : ImageLoadTracker.ResultCallback {
                    override fun onSuccess() {
                        // This is checked again because the icon loads asynchronously, and the app
                        // may no longer be active or in the foreground by then.
                        if (!CommonConfig.getInstance().isActive() || !App2.AppContext.isForeground()) {
                            return
                        }
                        SoundPoolManager.getInstance().playCallSound()
                        // The dialog is shown before the set starts. Its dismiss listener cancels
                        // this set, and the end of this set dismisses the dialog.
                        showVideoCallDialog(view, animatorSet)
                        animatorSet.start()

                        val json = JSONObject()
                        try {
                            json.put(
                                "if_charge", if (catchGirl.showFree) {
                                    0
                                } else {
                                    1
                                }
                            )
                            json.put("task_name", "author_call_pop")
                            json.put("author_id_str", catchGirl.authorId)

                            if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                                json.put("library", catchGirl.type)
                            } else {
                                json.put("library", "mock")
                            }

                            EventLogger.instance.trackTask(
                                SensorsLogConst.Tasks.AUTHOR_CALL_POP,
                                json
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure() {
                        if (!CommonConfig.getInstance().isActive() || !App2.AppContext.isForeground()) {
                            return
                        }
                        // The call is still shown on failure; the round placeholder is loaded into
                        // the icon 100 ms later.
                        ThreadUtils.postDelayed(
                            Runnable {
                                ImageLoader.with(
                                    App2.AppContext.getContext()
                                )
                                    .load(R.drawable.girl_blur_round)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(false)
                                    .transform(
                                        CircleCrop()
                                    )
                                    .placeholder(R.drawable.girl_blur_round)
                                    .into(
                                        imageView
                                    )
                            },
                            100L
                        )
                        SoundPoolManager.getInstance().playCallSound()
                        showVideoCallDialog(view, animatorSet)
                        animatorSet.start()

                        val json = JSONObject()
                        try {
                            json.put(
                                "if_charge", if (catchGirl.showFree) {
                                    0
                                } else {
                                    1
                                }
                            )
                            json.put("task_name", "author_call_pop")
                            json.put("author_id_str", catchGirl.authorId)

                            if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                                json.put("library", catchGirl.type)
                            } else {
                                json.put("library", "mock")
                            }

                            EventLogger.instance.trackTask(
                                SensorsLogConst.Tasks.AUTHOR_CALL_POP,
                                json
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * 显示通知视图
     */
    @SuppressLint("InflateParams")
    private fun showNotificationView(
        nickname: String,
        avatarList: ArrayList<AvatarBean>?,
        authorID: String,
        notifyTips: String,
        avatarUrl: String,
        type: String,
        summary: String,
        toID: String,
        delayMillis: Long,
        chatIndex: Int,
        library: String?,
        gender: String?,
        age: Int,
        desc: String?,
        locale: String?
    ) {
        // Banners are throttled to one per 10 s, and this window is shared with showVideoCall
        // through lastNotifyTime. Example: a call at t = 0 drops a banner at t = 9 s, while one at
        // t = 10 s passes. The time is stamped before the checks below, so a banner rejected by
        // them still opens a new 10 s window.
        val now = System.currentTimeMillis()
        val duration = 10000L
        val delta = now - lastNotifyTime
        if (delta < duration) {
            return
        }
        lastNotifyTime = now

        val currentActivity = App2.AppContext.getTopActivity()

        if (currentActivity == null) {
            return
        }

        val lastMessage = CommonConfig.getInstance().getLastMessage()
        // These are the same suppression rules as in showVideoCall, keyed on authorID.
        if ("default" == lastMessage) {
            return
        }
        if (lastMessage.isNotEmpty() && authorID == lastMessage) {
            return
        }
        if (lastMessage.isNotEmpty() && !CommonConfig.getInstance().isActive()) {
            return
        }

        if (currentActivity is PayWebActivity || currentActivity is PayActivity) {
            return
        }
        // The view is inflated against the decor view only so its layout params resolve. It is
        // attached later through App2.addView, not here.
        val view = LayoutInflater.from(App2.AppContext.getContext()).inflate(
            R.layout.notification_layout,
            currentActivity.window.decorView as ViewGroup, false
        )
        view.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(App2.AppContext.getContext()), 0, 0)
        val name = view.findViewById<AppCompatTextView>(R.id.name)
        name.text = nickname
        val msg = view.findViewById<AppCompatTextView>(R.id.msg)
        msg.text = notifyTips

        val icon = view.findViewById<ImageView>(R.id.icon)

        // Only "like" and "msg" react to taps. A "msg" banner with an empty toID stays up and does
        // nothing.
        view.setOnClickListener { v: View? ->
            when (type) {
                "like" -> {
                    RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
                    App2.AppContext.removeView(view)
                }

                "msg" -> {
                    if (!TextUtils.isEmpty(toID)) {
                        val intent = Intent(
                            currentActivity, ChatDetailActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putString(ChatDetailActivity.getIdKey(), toID)
                        bundle.putString(ChatDetailActivity.getNicknameKey(), nickname)
                        bundle.putString(ChatDetailActivity.getAvatarKey(), avatarUrl)
                        bundle.putInt(ChatDetailActivity.getChatIdKey(), chatIndex)
                        bundle.putString(ChatDetailActivity.getGenderKey(), gender)
                        bundle.putInt(ChatDetailActivity.getAgeKey(), age)
                        bundle.putString(ChatDetailActivity.getDescriptionKey(), desc)
                        bundle.putString(ChatDetailActivity.getLocaleKey(), locale)

                        if (!TextUtils.isEmpty(library)) {
                            bundle.putString(
                                ChatDetailActivity.getTypeKey(),
                                library
                            )
                        }

                        intent.putExtras(bundle)
                        currentActivity.startActivity(intent)
                        App2.AppContext.removeView(view)

                        val json = JSONObject()
                        try {
                            json.put("click_name", "message_banner")
                            json.put("click_element", "BANNER")
                            json.put("click_action", "REDIRECT")
                            json.put(
                                "page_url",
                                "" + App2.AppContext.getPageUrl(currentActivity.javaClass.simpleName)
                            )
                            json.put("author_id_str", authorID)
                            if (library != null && !TextUtils.isEmpty(library)) {
                                json.put("library", library)
                            } else {
                                json.put("library", "mock")
                            }

                            EventLogger.instance.trackClick(
                                json
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        // Movement is summed as absolute steps, so it measures path length, not displacement.
        // Moving 10 px right and then 10 px back gives dragX = 20. All thresholds below are raw
        // pixels, not dp.
        view.setOnTouchListener { v, event ->
            when (event.action) {
                // The touch state belongs to the object, not the view, so each press resets it
                // from zero.
                MotionEvent.ACTION_DOWN -> {
                    touchX = event.x
                    touchY = event.y
                    dragX = 0f
                    dragY = 0f
                    touchDownTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_MOVE -> {
                    // 计算移动距离
                    val deltaX = Math.abs(event.x - touchX)
                    val deltaY = Math.abs(event.y - touchY)

                    // 累加移动距离
                    dragX += deltaX
                    dragY += deltaY

                    touchX = event.x
                    touchY = event.y
                }

                // A dragY above 25 px removes the banner whatever the duration. Otherwise, a press
                // held over 200 ms that moved more than 20 px on either axis acts like a tap.
                // Every other case returns false, so the click listener still handles short taps.
                MotionEvent.ACTION_UP -> {
                    // 检测拖动方向和距离
                    val touchDuration =
                        System.currentTimeMillis() - touchDownTime

                    when {
                        dragY > 25 -> {
                            App2.AppContext.removeView(view)
                            return@setOnTouchListener true
                        }

                        touchDuration > 200 && (dragX > 20 || dragY > 20) -> {
                            when (type) {
                                "like" -> {
                                    RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
                                    App2.AppContext.removeView(view)
                                }

                                "msg" -> {
                                    if (!TextUtils.isEmpty(toID)) {
                                        val intent = Intent(
                                            currentActivity, ChatDetailActivity::class.java
                                        )
                                        val bundle = Bundle()
                                        bundle.putString(ChatDetailActivity.getIdKey(), toID)
                                        bundle.putString(
                                            ChatDetailActivity.getNicknameKey(),
                                            nickname
                                        )
                                        bundle.putString(
                                            ChatDetailActivity.getAvatarKey(),
                                            avatarUrl
                                        )
                                        bundle.putInt(
                                            ChatDetailActivity.getChatIdKey(),
                                            chatIndex
                                        )

                                        if (!TextUtils.isEmpty(library)) {
                                            bundle.putString(
                                                ChatDetailActivity.getTypeKey(),
                                                library
                                            )
                                        }

                                        intent.putExtras(bundle)
                                        currentActivity.startActivity(intent)
                                        App2.AppContext.removeView(view)
                                    }

                                    val json = JSONObject()
                                    try {
                                        json.put("click_name", "message_banner")
                                        json.put("click_element", "BANNER")
                                        json.put("click_action", "REDIRECT")
                                        json.put(
                                            "page_url",
                                            "" + App2.AppContext.getPageUrl(currentActivity.javaClass.simpleName)
                                        )
                                        json.put("author_id_str", authorID)
                                        if (library != null && !TextUtils.isEmpty(library)) {
                                            json.put("library", library)
                                        } else {
                                            json.put("library", "mock")
                                        }

                                        EventLogger.instance.trackClick(json)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            return@setOnTouchListener true
                        }

                        else -> false
                    }
                }
            }
            false
        }

        // Create animators
        val animYTop = ObjectAnimator.ofFloat(
            view,
            "translationY",
            0f,
            -AutoSizeUtils.dp2px(App2.AppContext.getContext(), 80f).toFloat()
        )
            .setDuration(500)
        val animYBottom = ObjectAnimator.ofFloat(
            view, "translationY",
            -AutoSizeUtils.dp2px(App2.AppContext.getContext(), 80f).toFloat(), 0f
        )
            .setDuration(500)
        val animatorSet = AnimatorSet()
        // The slide-in takes 500 ms, and the slide-out starts at the later of 500 ms and
        // delayMillis. Callers pass unread count × 1000. With 3 unread, the slide-out starts at
        // 3000 ms and the banner is removed near 3500 ms. With 0 unread, it is removed near 1000
        // ms.
        animatorSet.play(animYTop).after(animYBottom).after(delayMillis)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtils.post(Runnable {
                    App2.AppContext.removeView(
                        view
                    )
                })
            }
        })
        animatorSet.play(animYTop).after(animYBottom).after(delayMillis)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtils.post(Runnable {
                    App2.AppContext.removeView(
                        view
                    )
                })
            }
        })
        // The banner is added only when the icon load reports back. Success and failure both show
        // it; on failure the placeholder is loaded 100 ms later.
        IconUrlCache.getInstance().loadIconWithCallback(
            avatarUrl,
            authorID,
            avatarList,
            icon,
            RequestOptions().transform(CircleCrop()).placeholder(R.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            DrawableTransitionOptions().crossFade(),
            object : ImageLoadTracker.ResultCallback {
                override fun onSuccess() {
                    App2.AppContext.addView(view)
                    animatorSet.start()
                }

                override fun onFailure() {
                    ThreadUtils.postDelayed(
                        Runnable {
                            ImageLoader.with(
                                App2.AppContext.getContext()
                            )
                                .load(R.drawable.girl_blur_round)
                                .diskCacheStrategy(
                                    DiskCacheStrategy.ALL
                                )
                                .skipMemoryCache(false)
                                .transform(
                                    CircleCrop()
                                )
                                .placeholder(R.drawable.girl_blur_round)
                                .into(
                                    icon
                                )
                        },
                        100
                    )
                    App2.AppContext.addView(view)
                    animatorSet.start()
                }
            }
        )
    }

    /**
     * 处理消息列表
     */
    private fun processMessageList(itemList: ArrayList<ItemList>) {
        val arrayList = ArrayList(
            itemList
        )
        synchronized(msgList) { msgList.addAll(arrayList) }
        // On the first call, the whole msgList is scanned, including items merged earlier by
        // handleNewMessages. Later calls look only at the new batch.
        val list = if (firstLoad) {
            ArrayList(msgList)
        } else {
            arrayList
        }
        firstLoad = false
        if (list.size > 0) {
            // reduce keeps the larger sendTime and, on a tie, the earlier element. The size check
            // above matters because reduce throws on an empty list.
            val latestMessage = list
                .reduce { itemList1: ItemList, itemList2: ItemList ->
                    if (itemList1.sendTime < itemList2.sendTime) itemList2 else itemList1
                }

            val chatId = latestMessage.chatId.toString()
            // When the newest message belongs to the chat stored as the last position, no banner
            // is shown and NEW_MESSAGE_AUTHOR_ID is not posted. LOAD_LATEST_MSG is posted instead.
            if (chatId == "" + CommonConfig.getInstance().getLastPosition()) {
                ToastUtil.showIfDebug("chat iddddddddd")
                RxBus.get().post("LOAD_LATEST_MSG", "")
                return
            }

            // A null udid makes this null. The concatenation below then posts, for example,
            // "null_42" for chatId 42.
            val authorId = latestMessage.user?.udid?.toString()
            val nickName =
                if (TextUtils.isEmpty(latestMessage.user.nickname)) "" else latestMessage.user.nickname
            // A message with no type ends here, with no banner and no NEW_MESSAGE_AUTHOR_ID post.
            latestMessage.type ?: return
            val message = when (latestMessage.type) {
                "text" -> {
                    val translateStr = latestMessage.translateStr
                    // Text messages show the translation when there is one, otherwise the raw
                    // content.
                    if (translateStr.isNullOrEmpty()) latestMessage.content else translateStr
                }

                "image" -> "You receive a photo"
                "video" -> "You receive a video"
                else -> "You receive a message"
            }
            val iconUrl = if ((latestMessage.user?.avatarList?.size ?: 0) > 0) {
                latestMessage.user.avatarList.get(0).url
            } else {
                ""
            }
            // 优先使用id用来跳转聊天窗口
            val pid = "" + latestMessage.user.id
            // 获取发送者id
            val sendId: String = if (TextUtils.isEmpty(pid)) {
                latestMessage.user.udid
            } else {
                pid
            }
            // Messages whose last sender is this device raise no banner. The author event below is
            // still posted.
            if (latestMessage.lastMsgFromUid != DeviceId.deviceId) {
                ThreadUtils.post(Runnable {
                    val avatarUrl = latestMessage.user.avatarList
                    showNotificationView(
                        nickName,
                        avatarUrl?.let { ArrayList<AvatarBean>(it) },
                        sendId,
                        message,
                        iconUrl,
                        "msg",
                        "She liked you, come and chat with her",
                        pid,
                        CommonConfig.getInstance().unreadCount * 1000L,
                        chatId.toInt(),
                        latestMessage.user.type,
                        if (latestMessage.user.gender != null) latestMessage.user.gender else "female",
                        latestMessage.user.age,
                        latestMessage.user.description,
                        latestMessage.user.locale
                    )
                })
            }

            RxBus.get().post("NEW_MESSAGE_AUTHOR_ID", "" + authorId + "_" + chatId)
        }
    }

    /**
     * 隐藏视频通话对话框
     */
    private fun dismissVideoCallDialog() {
        // Nothing is dismissed when there is no live top activity. In that case the dialog and the
        // field stay as they are.
        var currentActivity = App2.AppContext.getTopActivity()
        Logger.log(
            CallNotifier::class.java.simpleName,
            "hideVideoCallDialog " + "CurrentActivity:" +
                    (if (currentActivity != null) currentActivity.toString() else null)
        )
        if (currentActivity == null) {
            return
        }
        if (currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return
        }
        try {
            videoCallDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 处理新消息
     */
    @JvmStatic
    fun onNewMessage(message: ItemList) {
        // A single message goes through the same firstLoad path. So the first one after start can
        // raise a banner for the newest item already held in msgList.
        val messageList = ArrayList<ItemList>()
        messageList.add(message)
        processMessageList(messageList)
    }

    /**
     * 显示取消通话对话框
     */
    private fun showCancelCallDialog(view: View, catchGirl: Girl) {
        val activity = App2.AppContext.getTopActivity()
        if (activity != null) {
            val dialog = Dialog(activity, R.style.custom_dialog)
            val view1 = LayoutInflater.from(activity).inflate(R.layout.popu_cancel_videocall, null)
            val tip: TextView = view1.findViewById(R.id.tip)
            tip.text = Html.fromHtml("This is a <b style=\"font-size:200%;color:yellow\">free</b> call from girl. Are you sure to hungup the call?")
            val ok: TextView = view1.findViewById(R.id.ok)
            val exit: TextView = view1.findViewById(R.id.exit)
            ok.setOnClickListener {
                val json = JSONObject()
                try {
                    json.put("click_name", "answer")
                    json.put("click_element", "BUTTON")
                    json.put(
                        "if_charge", if (catchGirl.showFree) {
                            0
                        } else {
                            1
                        }
                    )
                    json.put("click_action", "REDIRECT")
                    json.put("task_name", "author_call_pop")
                    json.put("author_id_str", catchGirl.authorId)
                    if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                        json.put("library", catchGirl.type)
                    } else {
                        json.put("library", "mock")
                    }

                    EventLogger.instance.trackClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The video starts from whatever activity is on top at the time of the tap. The
                // sound is paused and the call dialog dismissed only after launching.
                val topActivity = App2.AppContext.getTopActivity()
                if (topActivity != null) {
                    val intent = Intent(topActivity, PlayVideoNewActivity::class.java)
                    intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, catchGirl)
                    intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
                    intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "videoCallGirl")

                    if (catchGirl.type != null && !TextUtils.isEmpty(catchGirl.type)) {
                        intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, catchGirl.type)
                    } else {
                        intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
                    }

                    intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
                    intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, catchGirl.authorId)
                    intent.putExtra(PlayVideoNewActivity.PAGE_URL, "pop_up")
                    intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, catchGirl.udid)
                    intent.putExtra("tanchuang", true)

                    topActivity.startActivity(intent)
                    SoundPoolManager.getInstance().pause()
                    dismissVideoCallDialog()
                }

                dialog.dismiss()
            }

            exit.setOnClickListener {
                SoundPoolManager.getInstance().playHungUpSound()
                // This hangs up the same way as a paid call: the sound plays now and the call
                // dialog is dismissed 700 ms later. This confirmation closes at once.
                ThreadUtils.postDelayed(Runnable { dismissVideoCallDialog() }, 700L)
                val json = JSONObject()
                try {
                    json.put("click_name", "hang_up")
                    json.put("click_element", "BUTTON")
                    json.put("click_action", "CLOSE")
                    json.put(
                        "if_charge", if (catchGirl.showFree) {
                            0
                        } else {
                            1
                        }
                    )
                    json.put("task_name", "author_call_pop")
                    json.put("author_id_str", catchGirl.authorId)

                    EventLogger.instance
                        .trackClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                dialog.dismiss()
            }
            dialog.setCancelable(false)
            dialog.setContentView(view1)
            dialog.show()
        }
    }

    /**
     * 显示喜欢通知
     */
    fun showLikeNotification(relGirl: Girl) {
        val authorID = relGirl.authorId ?: ""
        var avatarUrl = ""
        val nickname =
            if (TextUtils.isEmpty(relGirl.nickname)) "" else relGirl.nickname!!

        // avatarUrl stays empty when there are no avatars, and the banner still loads with it.
        if (relGirl.avatarList != null && relGirl.avatarList!!.size > 0) {
            avatarUrl =
                IconUrlCache.getInstance().resolveIconUrl(
                    authorID,
                    relGirl.avatarList!!.get(0).url
                )
        }
        ThreadUtils.post(Runnable {
            showNotificationView(
                nickname,
                relGirl.avatarList,
                authorID,
                "She liked you, come and chat with her",
                avatarUrl,
                "like",
                "She liked you, come and chat with her",
                "",
                CommonConfig.getInstance().unreadCount * 1000L,
                0,
                relGirl.type,
                relGirl.gender,
                relGirl.age,
                relGirl.description,
                relGirl.locale
            )
        })
    }

    /**
     * 显示弹出通知
     */
    fun showPopupNotification(content: String, deepLink: String) {
        val currentActivity = App2.AppContext.getTopActivity()
        if (currentActivity != null) {
            // An empty deep link skips this check. Links to the party paths are dropped while a
            // multi-room live room is showing.
            if (deepLink.length != 0) {
                val uri = Uri.parse(deepLink)
                val path = uri.path
                if (isLiveRoomShowing() && (path == RoutePaths.partyPath || path == RoutePaths.partyDetailPath)) {
                    return
                }
            }

            val view = LayoutInflater.from(currentActivity).inflate(
                R.layout.popup_notification_layout,
                null
            )
            val popup: QMUIFullScreenPopup = QMUIPopups.fullScreenPopup(App2.AppContext.getContext())
            popup.addView(view)
            popup.animStyle(3)

            val content1: TextView = view.findViewById(R.id.content)
            val ok: View = view.findViewById(R.id.ok)
            ok?.setSingleClickListener {
                LinkClickUtils.handleDeepLink(null, deepLink)
                popup.dismiss()
            }

            val exit: View = view.findViewById(R.id.exit)
            exit?.setSingleClickListener {
                popup.dismiss()
            }
            content1.text = content
            // The popup is shown only while the activity is alive, and errors from showing it are
            // swallowed.
            if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                try {
                    popup.show(currentActivity.window.decorView)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }
    }

    /**
     * 关闭 LiveRoom
     */
    fun finishLiveRoom() {
        // Only the first LiveRoomActivity found in the stack is finished.
        for (activity in App2.AppContext.getActivityStack()) {
            if (activity is LiveRoomActivity) {
                (activity as? LiveRoomActivity)?.finish()
                break
            }
        }
    }

    /**
     * 检查 LiveRoom 是否正在显示
     */
    fun isLiveRoomShowing(): Boolean {
        // Only the first LiveRoomActivity in the stack is checked. If it is not a multi-room, the
        // result is false even when a later one is.
        for (activity in App2.AppContext.getActivityStack()) {
            if (activity is LiveRoomActivity) {
                if ((activity as LiveRoomActivity).liveType == RoomModeKeys.multRoom) {
                    return true
                }
                break
            }
        }
        return false
    }

    /**
     * 获取消息列表
     */
    fun getMsgList(): ArrayList<ItemList> {
        // This returns the shared list itself. Callers that change it bypass the synchronized
        // blocks used here.
        return msgList
    }

    /**
     * 获取喜欢计数
     */
    fun getLikeCount(): Int {
        // This counts the distinct likes collected by handleNewMessages.
        return girlList.size
    }

    /**
     * 获取女孩列表
     */
    fun getGirlList(): ArrayList<Girl> {
        // This returns the shared list itself, not a copy.
        return girlList
    }

    @JvmStatic
    fun handleNewMessages(
        itemList: ArrayList<ItemList>,
        newLikes: ArrayList<Girl>,
        catchGirl: Girl?,
        tempUnreadCount: Int
    ) {
        // This is taken before removeAll below, so it counts every like in this batch, including
        // ones already in girlList.
        val tempLikeCount = newLikes.size

        // All of this runs off the main thread. The UI work it triggers is posted back through
        // runOnMainThread.
        ThreadUtils.execute {
            if (itemList.size > 0) {
                // Only the first item of the batch becomes NEW_GIRL_INFO.
                val itemGirl = itemList[0]
                if (itemGirl.user != null) {
                    val girl1 =
                        Girl(
                            itemGirl.user.id,
                            itemGirl.user.nickname
                        )
                    if (itemGirl.user.udid != null) {
                        if (TextUtils.isEmpty(itemGirl.user.udid).not()) {
                            girl1.udid = itemGirl.user.udid
                        }
                    }

                    if (itemGirl.user.avatarList != null) {
                        if (itemGirl.user.avatarList.size > 0) {
                            girl1.avatarList = ArrayList(itemGirl.user.avatarList)
                        }
                    }

                    // An empty or "0" authorId is replaced by udid before it is saved.
                    if (girl1.authorId == null || TextUtils.isEmpty(girl1.authorId) || "0" == girl1.authorId) {
                        girl1.authorId = girl1.udid
                    }

                    // 保存到本地
                    SpUtils.getInstances().putString2(
                        AppConfigKeys.ApiConfig.getAuthorIdKey(),
                        girl1.authorId
                    )
                    SpUtils.getInstances()
                        .putList(
                            AppConfigKeys.ApiConfig.getAvatarListKey(),
                            girl1.avatarList
                        )
                    RxBus.get().post("NEW_GIRL_INFO", girl1)
                }
            } else {
                // 没有聊过天
                if (newLikes.size > 0) {
                    val tempGirl = newLikes.get(0)
                    if (tempGirl.authorId == null || TextUtils.isEmpty(
                            tempGirl.authorId
                        ) || "0" == tempGirl.authorId
                    ) {
                        tempGirl.authorId = tempGirl.udid
                    }
                    // 保存到本地
                    SpUtils.getInstances().putString2(
                        AppConfigKeys.ApiConfig.getAuthorIdKey(),
                        tempGirl.authorId
                    )
                    SpUtils.getInstances()
                        .putList(
                            AppConfigKeys.ApiConfig.getAvatarListKey(),
                            tempGirl.avatarList
                        )
                    RxBus.get()
                        .post("NEW_GIRL_INFO", tempGirl)
                }
            }
            // 分为两部分
            // 1. 喜欢我的
            // 2. 有消息的
            try {
                // This mutates the caller's newLikes, dropping entries equal (by equals) to ones
                // already held. Any exception here is ignored.
                newLikes.removeAll(girlList)
            } catch (throwable: Throwable) {
            }

            // tempGirls holds only likes not seen before. Its size decides whether a like banner
            // is shown.
            val tempGirls = ArrayList(newLikes)
            try {
                synchronized(girlList) {
                    girlList.addAll(
                        tempGirls
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                MobclickAgent.reportError(
                    App2.AppContext.getContext(),
                    e
                )
            }

            // A pending video call takes priority over everything else in this batch. No like
            // banner and no message banner are raised, and itemList is not merged into msgList. It
            // needs a non-null catchGirl, a non-premium user, and hasGirlId returning false for
            // that girl.
            if (catchGirl != null && !CommonConfig.getInstance().isPremium() && !CommonConfig.getInstance()
                    .hasGirlId(
                    catchGirl
                )
            ) {
                ToastUtil.showIfDebug("received videocall")
                ThreadUtils.post(Runnable {
                    showVideoCall(
                        catchGirl,
                        CommonConfig.getInstance().getCallDelaySeconds() * 1000L
                    )
                })
            } else if (tempGirls.size > 0) {
                // Only the first new like gets a banner. The messages in this batch are merged
                // into msgList without a banner.
                val luckGirl = tempGirls[0]
                showLikeNotification(luckGirl)
                try {
                    // This mutates the caller's itemList, removing items equal to ones already in
                    // msgList. Exceptions are ignored.
                    itemList.removeAll(msgList)
                } catch (throwable: Throwable) {
                }

                val itemList = ArrayList(itemList)
                synchronized(msgList) { msgList.addAll(itemList) }
            } else {
                try {
                    itemList.removeAll(msgList)
                } catch (throwable: Throwable) {
                }
                // Only items not already in msgList reach the banner logic.
                processMessageList(itemList)
            }

            // For VIP users, likes are kept out of the message count. Example with 2 likes and 5
            // unread: VIP posts "5" and an empty like update, but stores "2" as like-unread.
            // Everyone else posts and stores "7" as the total and "2" as likes.
            if (CommonConfig.getInstance().isVipActive()) {
                RxBus.get().post("UPDATE_UNREAD", tempUnreadCount.toString() + "")
                RxBus.get().post("UPDATE_LKME_UNREAD", "")
                SpUtils.getInstances().putString2(
                    AppConfigKeys.ApiConfig.getUnreadKey(),
                    "$tempUnreadCount"
                )
                SpUtils.getInstances().putString2(
                    AppConfigKeys.ApiConfig.getLikeUnreadKey(),
                    "" + tempLikeCount
                )
            } else {
                RxBus.get().post("UPDATE_UNREAD", "${tempLikeCount + tempUnreadCount}")
                RxBus.get().post("UPDATE_LKME_UNREAD", tempLikeCount.toString() + "")
                SpUtils.getInstances().putString2(
                    AppConfigKeys.ApiConfig.getUnreadKey(),
                    "" + (tempLikeCount + tempUnreadCount)
                )
                SpUtils.getInstances().putString2(
                    AppConfigKeys.ApiConfig.getLikeUnreadKey(),
                    tempLikeCount.toString() + ""
                )
            }
        }
    }
}
