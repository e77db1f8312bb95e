package com.example.other.play

import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoadTracker
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.SystemUtil
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.util.GreenDaoManager
import com.example.config.net.api.Api
import com.example.config.net.ReportRepository
import com.example.config.view.GiftAnimationView
import com.example.other.R
import com.example.other.helper.PlayHelper
import com.example.other.manager.PlayManager
import com.zyyoona7.popup.EasyPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashSet
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

/**
 * Video call screen. Besides the call itself, it can offer a popup of other girls when the current
 * one is busy and switch the whole screen to the one picked.
 */
class PlayVideoNewActivity : BasePayActivity(), PlayView, GiftAnimationView.AnimationStateListener {

    private var playHelper: PlayHelper? = null
    private var callDuration = 0L
    private var playManager: PlayManager? = null
    override lateinit var presenter: PlayPresenter
    private var isInterrupted = false
    private var qmuiPopup: com.qmuiteam.qmui.widget.popup.b? = null
    private val pageTag: String
    private var channelName: String = ""
    private var pendingRunnable: Runnable? = null
    private var roomId: String = ""
    private val idSet = HashSet<String>()

    companion object {
        private var lastTimestamp: Long = 0

        @JvmStatic
        fun refreshChatState(activity: PlayVideoNewActivity) {
            activity.resetCallState()
        }

        @JvmStatic
        fun updateAuthorId(activity: PlayVideoNewActivity, id: String?) {
            activity.requestVideoCall(id)
        }
    }


    private fun showGirlsPopup(girls: List<Girl>) {
        if (isFinishing || isDestroyed) {
            return
        }
        // The popup is built on the UI thread, so this method can be called from any thread.
        runOnUiThread {
            val popup: EasyPopup? = EasyPopup
                .create()
                .setContentView(
                    this,
                    R.layout.try_another_pop,
                    CommonConfig.getInstance().getScreenWidth() - AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        0.0f,
                    ),
                    -1,
                )
                .V(false)
                .setOnDismissListener(PopupWindow.OnDismissListener { })
                .apply()

            var closeView: android.view.View? = popup?.findViewById<android.view.View>(R.id.close)
            if (closeView != null) {
                // Closing the popup also finishes the activity, so the user leaves the call screen
                // instead of going back to it.
                closeView?.setSingleClickListener {
                    popup!!.dismiss()
                    finish()
                }
            }

            var tipView: androidx.appcompat.widget.AppCompatTextView? =
                popup?.findViewById<AppCompatTextView>(R.id.busy_tip)
            var iconView: android.widget.ImageView? = popup?.findViewById<ImageView>(R.id.girl_icon)
            var girlsLayout: androidx.recyclerview.widget.RecyclerView? = popup?.findViewById<RecyclerView>(R.id.girls_layout)
            // This listener replaces the empty one set above. The adapter's video players are
            // released on every dismiss, including the one done by an item click.
            popup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    val adapter = girlsLayout?.adapter
                    (adapter as? GirlAdapter)?.releaseVideoPlayers()
                    Logger.log(
                        getLogTag(),
                        "BusyPopGirlAdapter onDestroy"
                    )
                }
            })
            val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
            girlsLayout?.layoutManager = layoutManager
            girlsLayout?.adapter = GirlAdapter(girls, object : GirlAdapter.ItemClickListener {
                override fun onItemClick(position: Int, girl: Girl) {
                    popup!!.dismiss()
                    setGirl(girl)
                    // Reset to 0 first, so a girl with no stored chat keeps index 0 when the query
                    // below returns nothing.
                    setChatIndex(0)
                    val udid0 = girl.udid
                    val authorId0 = girl.authorId
                    // udid is preferred over authorId here, but the branches below give authorId
                    // priority.
                    val currentAuthorId0 = udid0 ?: authorId0
                    setAuthorId(currentAuthorId0)
                    setTalkingFlag(false)

                    val daoSession = GreenDaoManager.getInstance().getmDaoSession()
                    val chatItemDao = daoSession.getChatItemDao()
                    if (!girl.authorId.isNullOrBlank()) {
                        presenter.changeAuthor(girl.authorId)

                        val qb = chatItemDao.queryBuilder()
                        qb.o(ChatItemDao.Properties.DbAuthorId.a(girl.authorId))
                        qb.l(ChatItemDao.Properties.Id)
                        val chatItemList = qb.c()
                        // The chat index becomes the chatId of the last row returned for this
                        // author.
                        if (chatItemList.f().size > 0) {
                            setChatIndex(chatItemList.f().get(chatItemList.f().size - 1).chatId)
                        }
                    } else if (!girl.udid.isNullOrBlank()) {
                        presenter.changeAuthor(girl.udid)
                        setAuthorId(girl.udid)

                        // 没有 authorId 时用 udid 代替，后续加载头像时使用
                        girl.authorId = girl.udid

                        val qb = chatItemDao.queryBuilder()
                        qb.o(ChatItemDao.Properties.DbAuthorId.a(girl.udid))
                        qb.l(ChatItemDao.Properties.Id)
                        val chatItemList = qb.c()
                        if (chatItemList.f().size > 0) {
                            setChatIndex(chatItemList.f().get(chatItemList.f().size - 1).chatId)
                        }
                    }
                    setSessionType(girl.type ?: "mock")
                    setGender(girl.gender ?: "female")
                    // Falls back to "0" when the girl has neither id.
                    CommonConfig.getInstance().setCurrentAuthorId(girl.authorId ?: girl.udid ?: "0")
                    val self = this@PlayVideoNewActivity
                    refreshGirlInfo(self)

                    refreshGirlState(self)
                    val chatList = self.findViewById<RecyclerView>(R.id.chat_list)
                    if (chatList != null) {
                        chatList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                            chatList.context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
                        )
                        // An existing adapter is reused and emptied rather than replaced; it is
                        // assumed to be a PlayChatAdapter.
                        if (chatList.adapter != null) {
                            (chatList.adapter as PlayChatAdapter).clearMessages()
                            (chatList.adapter as PlayChatAdapter).setAvatarUrl(self.getAvatarUrl())
                            (chatList.adapter as PlayChatAdapter).setCallMode(self.getCallMode())
                            (chatList.adapter as PlayChatAdapter).setAuthorId(girl.authorId ?: self.getAuthorId())
                            (chatList.adapter as PlayChatAdapter).setNickname(girl.nickname ?: "")
                        } else {
                            chatList.adapter = PlayChatAdapter(
                                self.getAvatarUrl(), // 传入头像 URL
                                self.getCallMode(),  // 传入模式
                                girl.authorId ?: "",   // 传入当前女孩 ID
                                girl.nickname ?: "",
                                object : PlayChatAdapter.ChatListener {
                                    override fun onImageClick(msg: ChatItem) {
                                        // 只有图片消息才处理
                                        if (msg.msgType == "image") {
                                            self.openImageMessage(msg)
                                        }
                                    }

                                    override fun onTranslate(msgView: TextView, msg: ChatItem) {
                                        // Empty text is not sent. Only the first translation
                                        // replaces the text, and request errors are ignored.
                                        if (msgView.getText().length != 0) {
                                            ReportRepository.ApiProvider.getApi().translate(Api.translation.getAppId(), mutableListOf(msgView.getText().toString()), Api.translation.getSecret(), SystemUtil.getLanguageCode()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                                try {
                                                    val translations = result.getData().getTranslations()
                                                    if (translations != null && translations.size > 0) {
                                                        val text = translations[0].getText()
                                                        msgView.setText(text)
                                                    }
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }, { })
                                        }
                                    }
                                }
                            )
                        }
                    }
                    self.showConnectingState()
                    // Mock mode starts a local chat using the remaining free seconds. Otherwise
                    // the stored author id is reset to the udid, overwriting what was set above.
                    if ("mock" == self.getCallMode()) {
                        self.setInterrupted(true)
                        self.setVideoCallBean(null)
                        self.setWaitingForConnect(false)
                        self.onMicStateChanged(false)
                        self.setBuying(false)
                        self.presenter.startMockChat(self.getRemainingFreeSec().toString())
                    } else {
                        self.onSpeakerStateChanged(false)
                        self.onAudioStateChanged(false)
                        self.setPendingConnect(false)
                        self.setAuthorId(girl.udid)
                    }

                    // After the udid fallback, girl.authorId is non-null whenever the girl has
                    // either id.
                    self.requestVideoCall(girl.authorId ?: self.getAuthorId())
                    val iconUrlCache = IconUrlCache.getInstance()
                    val iconView0 = self.findViewById<ImageView>(R.id.icon)
                    val options3 = RequestOptions()
                        .placeholder(R.drawable.girl_blur_round)
                        .transform(CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                    val options5 = DrawableTransitionOptions.withCrossFade()
                    iconUrlCache.loadIconWithCallback(
                        girl.avatarList?.firstOrNull()?.url,
                        girl.authorId,
                        girl.avatarList,
                        iconView0,
                        options3,
                        options5,
                        object : ImageLoadTracker.ResultCallback {
                            // The dot animation is shown whether or not the avatar loads.
                            override fun onSuccess() {
                                val lv = self.findViewById<LottieAnimationView>(R.id.dot_animation)
                                lv.setVisibility(View.VISIBLE)
                            }

                            override fun onFailure() {
                                val lv = self.findViewById<LottieAnimationView>(R.id.dot_animation)
                                lv.setVisibility(View.VISIBLE)
                            }
                        }
                    )
                }
            }, true)
            val iconUrlCache = IconUrlCache.getInstance()
            val options1 = RequestOptions().transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.girl_blur_round)
            val options2 = DrawableTransitionOptions.withCrossFade()
            // This avatar is the girl current when the popup opens, not one picked from the list.
            iconUrlCache.loadIcon(getCurrentGirl()?.avatarList?.firstOrNull()?.url, getCurrentGirl()?.authorId, getCurrentGirl()?.avatarList, iconView!!, options1, options2)
            tipView?.text = getVideoCallBean()?.busyDesc ?: ""
            val connectLayout = findViewById<ConstraintLayout>(R.id.connect_layout)
            connectLayout?.let {
                // Posted so the popup is shown only after connect_layout has been laid out, since
                // it is the popup's anchor.
                it.post {
                    try {
                        popup?.Z(findViewById<ConstraintLayout>(R.id.connect_layout), android.view.Gravity.CENTER, 0, 0)
                        val data = JSONObject()
                        try {
                            // In mock mode the busy event reports the presenter's mock author.
                            // Otherwise it reports the current author, with "0" when either is
                            // null.
                            if ("mock" == getCallMode()) {
                                data.put("author_id_str", presenter.getMockAuthorId() ?: "0")
                            } else {
                                data.put("author_id_str", getAuthorId() ?: "0")
                            }
                            data.put("library", getCallType())
                            data.put("source_channel", getRoomId())
                            EventLogger.instance.trackTask(SensorsLogConst.Tasks.AUTHOR_BUSY_POP, data)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
