/*
 * Turns one conversation's ChatItem list into RecyclerView rows: a profile card at index 0, then
 * the messages in list order, with a time row before any message sent more than five minutes after
 * the one before it. Every change to the messages goes through add, which replaces an entry with
 * the same instance or non-null id, and then rebuild, which swaps the new row list in on the
 * ThreadUtils.post thread before notifying. onBindViewHolder dispatches on holder type and parses
 * each message's JSON content with the shared Gson. For her text rows with translation on,
 * translate checks a greenDAO cache keyed by the MD5 of the text, then falls back to
 * TranslateTask's API call; results go to the item, to the holder only while it still shows that
 * item, and to both DAOs.
 */
package com.example.other.chat

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.text.Html
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.example.cache.SampleCoverVideo
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.Md5Hasher
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.TranslateCacheModelDao
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.other.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.example.config.Logger
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemUri
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateModel
import com.example.config.ApiService
import com.example.config.net.api.Api
import com.example.config.setSingleClickListener
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The messages of one conversation, oldest first, under her profile card: her and the user's
 * texts and photos (a locked photo shows its price), gifts, call, voice and WhatsApp rows, with
 * a time line where more than five minutes pass. With translation on, her texts are translated.
 */
class ChatAdapter(
    private val authorId: String,
    private val avatarUrl: String,
    private val name: String,
    private val age: Int,
    private val locale: String,
    private val desc: String,
    private var girl: Girl?,
    private val onImageClick: (ChatItem) -> Unit,
    private var translateOpen: Boolean,
    private val sourceType: String,
    private val gender: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** What a tap on a row does (the screen sets it). */
    interface ChatItemListener {
        fun onHeaderClick()
        fun onPhotoClick(msg: ChatItem)
        fun onWhatsappClick(msg: ChatItem)
        fun onVideoCallClick(msg: ChatItem)
        fun onImageClick(msg: ChatItem)
        fun onLinkClick(title: String?, url: String?)
        fun onItemClick(msg: ChatItem)
        fun onAuthorClick(msg: ChatItem)
        fun onContentClick(msg: ChatItem)
    }

    /**
     * While null, taps on rows do nothing, but getLinkClickListener and LinkClickSpan need it set.
     */
    var listener: ChatItemListener? = null

    /** Shows her texts as sent, under the translation, when true. */
    var showOriginal = false

    /**
     * The messages that rows is built from; change them only through the functions below so rows
     * stays in step.
     */
    private val items = ArrayList<ChatItem>()

    /** The rows: null is the profile card, a Long a time line, a ChatItem a message. */
    private val rows = ArrayList<Any?>()

    /**
     * Read on every use and may be null, in which case contentOf returns an empty model and
     * giftText a bare "Gift: ".
     */
    private val gson get() = CommonConfig.getInstance().gson

    /**
     * Hands out the backing list itself, so later adds and rebuilds show through it.
     */
    fun getData(): List<ChatItem> = items

    /**
     * The girl's fields take precedence over the constructor values in the header, names and
     * avatar, and her authorId also counts in isMine.
     */
    fun setGirl(value: Girl?) {
        girl = value
        notifyDataSetChanged()
    }

    /**
     * bindMessage reads translateOpen, so the full refresh re-binds every row and shows or hides
     * each translation strip.
     */
    fun setTranslateOpen(open: Boolean) {
        translateOpen = open
        notifyDataSetChanged()
    }

    /**
     * Nothing is sorted here; a message older than the one before it gets no time row, because the
     * difference rebuild computes is negative.
     */
    fun setItems(list: List<ChatItem>) {
        items.clear()
        items.addAll(list)
        rebuild()
    }

    /**
     * Each message goes through add, so one whose id is already present replaces that entry in
     * place; the whole batch costs one rebuild.
     */
    fun appendItems(list: ArrayList<ChatItem>) {
        list.forEach { add(it) }
        rebuild()
    }

    fun addMessage(msg: ChatItem) {
        add(msg)
        rebuild()
    }

    /** Adds [msg]; with [postCheckAtMins] its time line is checked too (always, here). */
    fun addItem(msg: ChatItem, postCheckAtMins: Boolean) = addMessage(msg)

    /**
     * Matches by identity, or by id when msg.id is non-null; a null id matches only the same
     * instance. Example: items holds id "7" at index 3, so a new msg with id "7" replaces index 3
     * and keeps its position; otherwise it is appended at the end.
     */
    private fun add(msg: ChatItem) {
        val at = items.indexOfFirst { it === msg || (msg.id != null && it.id == msg.id) }
        if (at >= 0) items[at] = msg else items.add(msg)
    }

    /**
     * Same path as addMessage, so a message not yet present is appended instead of updated.
     */
    fun updateItem(msg: ChatItem) {
        add(msg)
        rebuild()
    }

    /** A message the user sent was stored ([success]) or refused by the server. */
    fun updateSendState(msg: ChatItem, success: Boolean) {
        // showAlert is what bindMessage uses to show the chat alert icon on the user's row.
        msg.showAlert = !success
        add(msg)
        rebuild()
    }

    /**
     * Because last starts at 0, the first message gets a time row for any sendTime above 300000.
     * Example: sendTimes 1000000, 1200000, 1600001 give rows null, 1000000L, m1, m2, 1600001L, m3;
     * the gaps are 200000 (no row) and 400001 (a row).
     */
    private fun rebuild() {
        val next = ArrayList<Any?>()
        next.add(null)
        var last = 0L
        items.forEach {
            if (it.sendTime - last > 5 * 60 * 1000L) next.add(it.sendTime)
            last = it.sendTime
            next.add(it)
        }
        // rows is cleared and refilled only inside the posted Runnable, next to
        // notifyDataSetChanged, so it is never half-built between a count and a bind.
        ThreadUtils.post(Runnable {
            rows.clear()
            rows.addAll(next)
            notifyDataSetChanged()
        })
    }

    /**
     * A null fromId with girl null is not counted as the user's, because null equals
     * girl?.authorId; any other id that matches neither authorId is.
     */
    private fun isMine(item: ChatItem) = item.fromId != authorId && item.fromId != girl?.authorId

    /**
     * Guards the async translation callbacks: true only while the holder sits at a valid position
     * whose row is this item (same instance or same non-null id). A recycled holder now showing
     * another message is left alone.
     */
    private fun shows(holder: ChatMessageViewHolder?, item: ChatItem): Boolean {
        val at = holder?.adapterPosition ?: return false
        if (at == RecyclerView.NO_POSITION || at >= rows.size) return false
        val row = rows[at] as? ChatItem ?: return false
        return row === item || (item.id != null && row.id == item.id)
    }

    override fun getItemCount(): Int = rows.size

    /**
     * text, image, gift and any unknown msgType fall through to a left or right bubble depending
     * on isMine.
     */
    override fun getItemViewType(position: Int): Int {
        val row = rows[position] ?: return TYPE_PROFILE
        if (row is Long) return TYPE_TIME
        val item = row as ChatItem
        return when (item.msgType) {
            "whatsapp" -> TYPE_WHATSAPP
            "call", "video_call" -> TYPE_CALL
            "voice" -> TYPE_VOICE
            "video" -> TYPE_VIDEO
            "system" -> TYPE_SYSTEM
            else -> if (isMine(item)) TYPE_MINE else TYPE_HERS
        }
    }

    /**
     * TYPE_HERS and any unknown type use the left-hand message layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        fun inflate(layout: Int) = inflater.inflate(layout, parent, false)
        return when (viewType) {
            TYPE_PROFILE -> ProfileViewHolder(inflate(R.layout.item_chat_profile))
            TYPE_TIME -> TimelineViewHolder(inflate(R.layout.item_chat_timeline))
            TYPE_WHATSAPP -> WhatsappViewHolder(inflate(R.layout.item_chat_whatsapp))
            TYPE_CALL -> CallViewHolder(inflate(R.layout.item_chat_call))
            TYPE_VOICE -> VoiceVideoViewHolder(inflate(R.layout.item_chat_voice))
            TYPE_VIDEO -> VoiceNameViewHolder(inflate(R.layout.item_chat_voice_name))
            TYPE_SYSTEM -> MsgViewHolder(inflate(R.layout.item_chat_system))
            TYPE_MINE -> ChatMessageViewHolder(inflate(R.layout.item_chat_msg_right))
            else -> ChatMessageViewHolder(inflate(R.layout.item_chat_msg_left))
        }
    }

    /**
     * A parse failure is logged and yields an empty model, so a row with bad JSON still binds with
     * blank text.
     */
    private fun contentOf(item: ChatItem): ChatContentModel =
        try {
            gson?.fromJson(item.content, ChatContentModel::class.java) ?: ChatContentModel()
        } catch (e: Exception) {
            Logger.error("msg_error", item.content, e)
            ChatContentModel()
        }

    private fun loadAvatar(view: ImageView?) {
        view ?: return
        // The first url in the girl's avatarList wins; the constructor avatarUrl is used only when
        // the girl or her list is absent or empty.
        val url = girl?.avatarList?.firstOrNull()?.url ?: avatarUrl
        ImageLoader.with(view.context).load(url).error(R.drawable.default_icon).circleCrop().into(view)
    }

    /**
     * Each cast of row relies on getItemViewType having chosen the holder from the same row: a
     * Long for time rows, a ChatItem for every message holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when (holder) {
            is ProfileViewHolder -> {
                loadAvatar(holder.getProfileIcon())
                // Each header field takes the girl's value when present and falls back to the
                // constructor value.
                holder.getProfileName().text = girl?.nickname ?: name
                holder.getProfileCountry().text = girl?.locale ?: locale
                holder.getGirlAge().text = (girl?.age ?: age).toString()
                holder.getProfileDesc().text = girl?.description ?: desc
                holder.getProfileIconNameLayout().setSingleClickListener { listener?.onHeaderClick() }
            }
            is TimelineViewHolder -> holder.getTimeline().text =
                SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(row as Long))
            is MsgViewHolder -> holder.getMsgText().text = contentOf(row as ChatItem).text
            is WhatsappViewHolder -> {
                val item = row as ChatItem
                val content = contentOf(item)
                loadAvatar(holder.getIcon())
                holder.getWhatsappName().text = girl?.nickname ?: name
                // A positive coins value hides the number behind asterisks; tapping then goes to
                // onWhatsappClick, and once it is free, tapping copies the number with a toast.
                val locked = content.coins > 0
                holder.getWhatappAccount().text = if (locked) "******" else content.text
                holder.getLockedTip()?.visibility = if (locked) View.VISIBLE else View.GONE
                holder.getSave().setSingleClickListener {
                    if (locked) listener?.onWhatsappClick(item) else LinkCopyListener().onTelLinkClick(content.text)
                }
            }
            is CallViewHolder -> {
                val item = row as ChatItem
                loadAvatar(holder.getIcon())
                // Falls back to "Video call" when the content has no text.
                holder.getVideoMsg().text = contentOf(item).text ?: "Video call"
                holder.getLayout().setSingleClickListener { listener?.onVideoCallClick(item) }
            }
            is VoiceVideoViewHolder -> {
                val content = contentOf(row as ChatItem)
                loadAvatar(holder.getIcon())
                bindPlayer(holder, holder.getPlayer(), holder.getVoiceAnimation(), holder.getDuration(), content)
            }
            is VoiceNameViewHolder -> {
                val content = contentOf(row as ChatItem)
                holder.getName().text = girl?.nickname ?: name
                bindPlayer(holder, holder.getPlayer(), holder.getVoiceAnimation(), holder.getDuration(), content)
            }
            is ChatMessageViewHolder -> bindMessage(holder, row as ChatItem)
        }
    }

    /**
     * content.text is shown as the duration label; VideoStateListener stops the animation when
     * playback ends, and tapping the animation plays or pauses the player.
     */
    private fun bindPlayer(holder: RecyclerView.ViewHolder, player: SampleCoverVideo, animation: LottieAnimationView, duration: TextView, content: ChatContentModel) {
        duration.text = content.text ?: ""
        GSYVideoOptionBuilder().setUrl(content.playUrl).setVideoAllCallBack(VideoStateListener(holder)).build(player)
        val toggle = VideoToggleClick(holder)
        animation.setSingleClickListener { toggle.onToggleVideo(it) }
    }

    /**
     * Every visibility is set on each bind, because a holder of one type is reused across image,
     * text and gift rows.
     */
    private fun bindMessage(holder: ChatMessageViewHolder, item: ChatItem) {
        val content = contentOf(item)
        if (isMine(item)) {
            // The user's own rows get the default icon and no author click.
            holder.getIcon()?.setImageResource(R.drawable.default_icon)
        } else {
            loadAvatar(holder.getIcon())
            holder.getIcon()?.setSingleClickListener { listener?.onAuthorClick(item) }
        }
        holder.getChatAlert()?.visibility = if (item.showAlert) View.VISIBLE else View.GONE
        val image = item.msgType == "image"
        holder.getMsgLayout()?.visibility = if (image) View.GONE else View.VISIBLE
        holder.getImg()?.visibility = if (image) View.VISIBLE else View.GONE
        holder.getGiftSentText()?.visibility = if (item.msgType == "gift") View.VISIBLE else View.GONE
        // a recycled row may have shown a locked photo: the lock is set for every row
        val locked = image && !isMine(item) && content.coins > 0
        holder.getLock()?.visibility = if (locked) View.VISIBLE else View.GONE
        holder.getMask()?.visibility = if (locked) View.VISIBLE else View.GONE
        holder.getLockedTip()?.visibility = if (locked) View.VISIBLE else View.GONE
        holder.getUnlockPriceTip()?.visibility = if (locked) View.VISIBLE else View.GONE
        if (image) {
            holder.getImg()?.let { ImageLoader.with(it.context).load(content.imageUrl).error(R.drawable.error).into(it) }
            // The price is written even when hidden, so a later lock state has current text.
            holder.getUnlockPriceTip()?.text = "${content.coins} coins"
            holder.getImg()?.setSingleClickListener {
                // Locked photos go to onPhotoClick; open ones go to the onImageClick passed to the
                // constructor.
                if (locked) listener?.onPhotoClick(item) else onImageClick(item)
            }
            // Image rows end here, without text or translation.
            return
        }
        holder.getMsg()?.text = if (item.msgType == "gift") giftText(item) else content.text
        holder.getMsgLayout()?.setSingleClickListener { listener?.onContentClick(item) }
        // A layout without a translation strip ends the bind here.
        val translateLayout = holder.getTranslateLayout() ?: return
        // The strip stays hidden when translation is off, for the user's messages, for any msgType
        // other than "text" (gifts included) and for blank text.
        if (!translateOpen || isMine(item) || item.msgType != "text" || content.text.isNullOrBlank()) {
            translateLayout.visibility = View.GONE
            return
        }
        translateLayout.visibility = View.VISIBLE
        // Removes any retry listener a failed translation left on this recycled holder.
        translateLayout.setOnClickListener(null)
        // A translation already on the item is shown at once, with no cache lookup or request.
        if (!item.translateStr.isNullOrEmpty()) {
            holder.getTranslateSwitch().text = item.translateStr
            holder.getTranslateIcon().visibility = View.GONE
            holder.getTranslateProgress().visibility = View.GONE
            return
        }
        holder.getTranslateProgress().visibility = View.VISIBLE
        holder.getTranslateIcon().visibility = View.GONE
        // Otherwise a spinner shows until translate fills in the result or a retry prompt.
        translate(item, holder, content)
    }

    /**
     * Reads item.content again, this time as a GiftModel; an unparsable or unnamed gift gives
     * "Gift: " with nothing after it.
     */
    private fun giftText(item: ChatItem): String {
        val gift = try {
            gson?.fromJson(item.content, GiftModel::class.java)
        } catch (e: Exception) {
            null
        }
        return "Gift: ${gift?.name ?: ""}"
    }

    /** Translates her text [content] of [item]: from the cache when it was translated before. */
    fun translate(item: ChatItem, holder: ChatMessageViewHolder?, content: ChatContentModel) {
        // A null hash becomes "", so the cache query still runs.
        val md5 = Md5Hasher.md5(content.text) ?: ""
        ThreadUtils.execute(Runnable {
            // The query runs on the ThreadUtils.execute thread; only the result handling is posted
            // back.
            val cached = getTranslateCacheDao().queryBuilder()
                .where(TranslateCacheModelDao.Properties.MsgMd5.eq(md5)).list().firstOrNull()
            if (cached != null) {
                ThreadUtils.post(Runnable {
                    // translateStr is set before the visibility check, so a later bind shows the
                    // text without another lookup.
                    item.translateStr = cached.translateStr
                    if (!shows(holder, item)) return@Runnable
                    holder?.getTranslateSwitch()?.text = cached.translateStr
                    holder?.getTranslateProgress()?.visibility = View.GONE
                    holder?.getTranslateIcon()?.visibility = View.GONE
                })
            } else {
                // On a cache miss the request starts from the posted TranslateTask.
                ThreadUtils.post(TranslateTask(content, item, holder, md5))
            }
        })
    }

    fun getTargetLanguage(): String = Api.targetLanguage()

    fun isShowOriginal(): Boolean = showOriginal

    /**
     * Both DAOs come from the shared session that GreenDaoManager holds.
     */
    fun getChatItemDao(): ChatItemDao? = GreenDaoManager.getInstance().getmDaoSession().chatItemDao

    fun getTranslateCacheDao(): TranslateCacheModelDao =
        GreenDaoManager.getInstance().getmDaoSession().translateCacheModelDao

    /** What the links in her texts do. */
    fun getLinkClickListener(): ChatItemListener = listener!!

    /**
     * Row kinds: TYPE_PROFILE is only for the null row at index 0, and TYPE_TIME only for Long
     * rows.
     */
    companion object {
        const val TYPE_PROFILE = 0
        const val TYPE_TIME = 1
        const val TYPE_HERS = 2
        const val TYPE_MINE = 3
        const val TYPE_WHATSAPP = 4
        const val TYPE_CALL = 5
        const val TYPE_VOICE = 6
        const val TYPE_VIDEO = 7
        const val TYPE_SYSTEM = 8
    }

    private object NoOpViewClick3 {
        fun onViewClick(v: View) {
        }
    }
    private object NoOpViewClick2 {
        fun onViewClick(v: View) {
        }
    }

    private object NoOpViewClick1 {
        fun onViewClick(v: View) {}
    }

    /**
     * On playback end, pauses the animation of whichever of the two voice holder types it was
     * built for.
     */
    class VideoStateListener(private val holder: RecyclerView.ViewHolder) :
            GSYSampleCallBack() {
        override fun onAutoComplete(url: String?, vararg args: Any?) {
            (holder as? VoiceVideoViewHolder)?.getVoiceAnimation()?.pauseAnimation()
            (holder as? VoiceNameViewHolder)?.getVoiceAnimation()?.pauseAnimation()
        }
    }

    private object NoOpImageClick9 {
        fun onImageClick(v: ImageView?) {
        }
    }

    private object NoOpImageClick8 {
        fun onImageClick(v: ImageView?) {
        }
    }

    private object NoOpImageClick7 {
        fun onImageClick(view: ImageView?) {
        }
    }

    private object NoOpImageClick6 {
        fun onImageClick(view: ImageView?) {
        }
    }

    private object NoOpImageClick5 {
        fun onImageClick(v: ImageView) {
        }
    }

    private object NoOpImageClick4 {
        fun onImageClick(v: ImageView?) {
        }
    }

    private object NoOpImageClick3 {
        fun onImageClick(v: ImageView) {
        }
    }

    private object NoOpImageClick2 {
        fun onImageClick(v: ImageView) {
        }
    }

    private object NoOpImageClick1 {
        fun onImageClick(v: ImageView) {
        }
    }

    class VideoToggleClick(private val holder: RecyclerView.ViewHolder) {
        fun onToggleVideo(view: View) {
            // The holder must be one of the two voice types; any other holder makes the cast throw
            // ClassCastException.
            val animation = (holder as? VoiceVideoViewHolder)?.getVoiceAnimation() ?: (holder as VoiceNameViewHolder).getVoiceAnimation()
            val player = (holder as? VoiceVideoViewHolder)?.getPlayer() ?: (holder as VoiceNameViewHolder).getPlayer()
            // The animation's state decides the action: while it runs, both are paused; otherwise
            // both resume and the animation loops from the start.
            if (animation.isAnimating()) {
                player.onVideoPause()
                animation.pauseAnimation()
            } else {
                player.onVideoResume()
                animation.playAnimation()
                animation.repeatCount = 100
                animation.repeatMode = ValueAnimator.RESTART
            }
        }
    }

    /**
     * A click sends the link's title and uri to the listener; the link is drawn anti-aliased,
     * underlined and blue.
     */
    class LinkClickSpan(
        private val item: ChatItemUri,
            private val adapter: ChatAdapter, holder: RecyclerView.ViewHolder?, view: Any?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            adapter.getLinkClickListener().onLinkClick(item.title, item.uri)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isAntiAlias = true
            ds.flags = ds.flags or Paint.UNDERLINE_TEXT_FLAG
            ds.setColor(Color.BLUE)
        }
    }

    class PlayUrlSetter(private val content: ChatContentModel) :
            com.example.cache.MediaCache.StringCallback {
        override fun onResult(url: String?) {
            // A null url throws NullPointerException.
            content.playUrl = url ?: throw NullPointerException()
        }
    }

    class PlayUrlCallback(private val content: ChatContentModel) :
            com.example.cache.MediaCache.StringCallback {
        override fun onResult(url: String?) {
            // A null url leaves the previous playUrl unchanged.
            if(url!=null){
                content.playUrl = url
            }

        }
    }

    /**
     * Sends the text (or "" when null) with the API key, format and target language; the call runs
     * on the io scheduler and the results arrive on the main thread.
     */
    inner class TranslateTask(
        private val content: ChatContentModel,
        private val item: ChatItem,
        private val holder: ChatMessageViewHolder?,
        private val md5: String
    ) : Runnable {
        override fun run() {
            ApiService.getApi().translate(
                Api.Translation.apiKey(), listOf(content.text ?: ""),
                Api.Translation.format(),
                getTargetLanguage()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TranslateSuccessConsumer(), TranslateErrorConsumer())
        }

        inner  class TranslateSuccessConsumer : Consumer<TranslateModel> {
            override fun accept(model: TranslateModel?) {
                val translations = model?.getData()?.translations
                // A null model or an empty result counts as a failure: the row gets the "click to
                // translate" prompt and a retry tap, but only while the holder still shows the
                // item.
                if (model == null || translations == null || translations.isEmpty()) {
                    if (shows(holder, item)) {
                    holder!!.getTranslateIcon().setVisibility(View.VISIBLE)
                    holder!!.getTranslateProgress().setVisibility(View.GONE)
                    holder!!.getTranslateSwitch().text = "click to translate"
                    holder!!.getTranslateLayout().setSingleClickListener {
                        RetryTranslateClick().retryTranslate(it)
                    }
                    }
                } else {
                    val list: List<TranslateModel.DataBean.TranslationsBean> = translations
                    // Only the first translation is used, and Html.fromHtml turns markup and
                    // entities into plain text.
                    item.translateStr = Html.fromHtml(list[0].getTranslatedText()).toString()
                    // The switch is turned on only when originals are not being shown.
                    if (!isShowOriginal()) {
                        item.setSwitchStatus(true)
                    }
                    if (shows(holder, item)) {
                    holder?.getTranslateSwitch()?.text = item.translateStr
                    holder?.getTranslateProgress()?.visibility = View.GONE
                    holder?.getTranslateIcon()?.visibility = View.GONE
                    // Replaces any earlier retry listener, so tapping a translated strip does
                    // nothing.
                    holder?.getTranslateLayout()?.let { layout ->
                        layout.setSingleClickListener { view ->
                            NoOpViewClick3.onViewClick(view)
                        }
                    }
                    }
                    // Both saves run off the main thread.
                    ThreadUtils.execute(SaveTranslationTask(list))
                }
                Logger.log("translate", "success")
            }

            inner class SaveTranslationTask(
                val translations: List<TranslateModel.DataBean.TranslationsBean>
            ) : Runnable {
                /**
                 * Stores the item with its translateStr, then maps the MD5 of the text to the
                 * translation, so any later message with the same text is served from the cache.
                 */
                override fun run() {
                    getChatItemDao()
                        ?.insertOrReplace(item)
                    val t = TranslateCacheModel()
                    t.msg = content.getText()
                    t.msgMd5 = md5
                    t.translateStr = Html.fromHtml(translations[0].getTranslatedText()).toString()
                    getTranslateCacheDao().insertOrReplace(t)
                }
            }

            inner class RetryTranslateClick {
                fun retryTranslate(view: View?) {
                    // Shows the spinner again and restarts from the cache lookup in translate.
                    holder!!.getTranslateProgress().setVisibility(View.VISIBLE)
                    holder!!.getTranslateIcon().setVisibility(View.GONE)
                    translate(
                        item,
                        holder,
                        content
                    )
                }
            }
        }

        inner class TranslateErrorConsumer : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                // Logs the failure, then shows the same retry prompt as an empty result, but only
                // while the holder still shows the item.
                Logger.log("translate", "" + e.localizedMessage)
                if (!shows(holder, item)) return
                holder!!.getTranslateIcon().setVisibility(View.VISIBLE)
                holder!!.getTranslateSwitch().text = "click to translate"
                holder!!.getTranslateProgress().setVisibility(View.GONE)
                holder!!.getTranslateLayout().setSingleClickListener {
                    RetryTranslateClick2().retryTranslate(it)
                }
            }

            inner class RetryTranslateClick2 {
                fun retryTranslate(view: View?) {
                    holder!!.getTranslateProgress().setVisibility(View.VISIBLE)
                    holder!!.getTranslateIcon().setVisibility(View.GONE)
                    translate(
                        item,
                        holder,
                        content
                    )
                }
            }
        }
    }

    /**
     * Telephone and mail links copy their text to the clipboard with a toast; web links and null
     * text do nothing.
     */
    class LinkCopyListener : QMUILinkTextView.OnLinkClickListener {
        override fun onTelLinkClick(str: String?) {
            if (str != null) {
                ToastUtil.showShort("copied $str")
                SystemUtil.copyToClipboard(
                    str,
                    App2.AppContext.getContext()
                )
            }
        }

        override fun onMailLinkClick(str: String?) {
            if (str != null) {
                ToastUtil.showShort("copied $str")
                SystemUtil.copyToClipboard(
                    str,
                    App2.AppContext.getContext()
                )
            }
        }

        override fun onWebUrlLinkClick(str: String?) {}
    }
}
