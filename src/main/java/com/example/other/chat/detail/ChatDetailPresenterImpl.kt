package com.example.other.chat.detail

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.dayi.aliyunuploadsdk.UploadManager
import com.example.config.ApiService
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.follow.FollowModule
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel
import com.example.other.R
import com.example.other.chat.ChatAdapter
import com.example.other.play.ChatRepository
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The conversation with the girl [authorId]: the messages kept in the local database shown at
 * once, then the server's history; the user's texts, photos (uploaded first), likes and gifts
 * sent to the server (which counts the free messages and takes the coins); her answers fetched
 * as they come; the translate switch and her WhatsApp number.
 */
class ChatDetailPresenterImpl(
    private val repository: ChatRepository,
    private val fragment: ChatFragment,
    private val authorId: String,
    private val name: String,
    private val avatar: String,
    private val chatIndex: Int
) : ChatDetailPresenter {

    private val disposables = CompositeDisposable()
    private var girl: Girl? = null
    /** Free messages left in this conversation (the server's count); -1 until it answers. */
    private var remainingMsgNum = -1
    private var needRefresh = false
    private var sendingLike = false
    /** Ids of her messages already taken by [fetchLatest], some of them maybe not yet shown. */
    private val fetchedIds = HashSet<Long>()
    private val logTag = "chatDetail"

    private val gson get() = CommonConfig.getInstance().gson

    private fun adapter(): ChatAdapter? =
        fragment.findViewCached<RecyclerView>(R.id.list)?.adapter as? ChatAdapter

    private fun messages(): List<ChatItem> = adapter()?.getData() ?: emptyList()

    override fun setGirl(girl: Girl) {
        this.girl = girl
    }

    override fun getBuyReason(): String? = "coinsPerChat"

    override fun getCallTime(): Int? = null

    override fun isTranslateOpen(): Boolean = SpUtils.getInstances().getBoolean(TRANSLATE_KEY, false)

    override fun toggleTranslate() {
        val open = !isTranslateOpen()
        SpUtils.getInstances().putBoolean2(TRANSLATE_KEY, open)
        if (open) fragment.openTranslate() else fragment.closeTranslate()
    }

    override fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    /** The coins and VIP as the server holds them; the conversation is marked read. */
    override fun refreshStatus() {
        CommonConfig.getInstance().setCurrentChatIndex(chatIndex)
        disposables.add(ApiService.getApi().getUserState()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let { CommonConfig.getInstance().applyUserState(it) }
                fragment.updateCoins()
            }, IgnoreErrorConsumer))
        clearUnread(authorId, 0)
    }

    override fun clearUnread(targetId: String?, count: Int?) {
        disposables.add(repository.clearUnread(targetId ?: authorId).subscribe({}, IgnoreErrorConsumer))
    }

    /** The stored messages first, then the server's newest page. */
    override fun loadMessages(sourceType: String) {
        val list = fragment.findViewCached<RecyclerView>(R.id.list)
        val adapter = list?.adapter
        if (adapter != null) {
            ThreadUtils.post(SetDataAndScroll(adapter, fragment, repository.localMessages(authorId)))
        }
        disposables.add(repository.history(authorId, 0, 0, 0, PAGE_SIZE)
            .subscribe({ handleHistory(authorId, 0, it) }, { Logger.log(logTag, "history: ${it.message}") }))
    }

    /** A page of the server's history (newest first) replaces what is shown; photos unlocked here stay unlocked. */
    override fun handleHistory(targetId: String?, page: Int, data: HistoryListModel) {
        updateRemaining(data.remainingMsgNum)
        val local = repository.localMessages(authorId).associateBy { it.id }
        val items = ArrayList(data.itemList.reversed().map { keepUnlocked(it, local[it.id]) })
        val pending = messages().filter { it.id == null }
        repository.save(authorId, items)
        val adapter = adapter() ?: return
        ThreadUtils.post(SubmitMessagesTask(adapter, fragment, items + pending))
        fragment.insertList(items)
    }

    private fun keepUnlocked(server: ChatItem, local: ChatItem?): ChatItem {
        if (local == null || server.msgType != "image") return server
        val mine = contentOf(local) ?: return server
        if (mine.coins == 0) server.content = local.content
        return server
    }

    /** Her answers and other messages newer than her newest one shown, one a second. */
    override fun loadLatestMessages() = fetchLatest(oneBySecond = true)

    /** A new message told over the bus: the newer ones are shown at once. */
    override fun onNewMessage(msgId: String) = fetchLatest(oneBySecond = false)

    /** After her newest message shown: her answer stored between two of the user's quick messages comes too. */
    private fun fetchLatest(oneBySecond: Boolean) {
        val last = messages().filter { it.fromId == authorId }.mapNotNull { it.id }.maxOrNull() ?: 0L
        if (last == 0L) {
            loadMessages(fragment.sourceType)
            return
        }
        disposables.add(repository.history(authorId, 0, last, 0, PAGE_SIZE).subscribe({ data ->
            updateRemaining(data.remainingMsgNum)
            val known = messages().mapNotNull { it.id }.toSet() + fetchedIds
            val fresh = data.itemList.reversed().filter { it.id !in known }
            if (fresh.isEmpty()) return@subscribe
            fresh.mapNotNullTo(fetchedIds) { it.id }
            repository.save(authorId, fresh)
            adapter()?.let {
                ThreadUtils.post(if (oneBySecond) DelayedAddMessagesTask(it, fragment, fresh) else AppendMessagesTask(it, fragment, ArrayList(fresh)))
            }
            CommonConfig.getInstance().updateMsgItem(fresh.last())
            fragment.appendLatestMsg(fresh, false)
        }, IgnoreErrorConsumer))
    }

    private fun updateRemaining(count: Int) {
        remainingMsgNum = count
        RxBus.get().post("REMAIN_MSG_TIME", "$count")
    }

    override fun hasFreeMessages(): Boolean = remainingMsgNum != 0

    /** Free messages left, VIP, or the coins of one message. */
    override fun canSend(): Boolean = hasFreeMessages() || CommonConfig.getInstance().canAfford("coinsPerChat")

    override fun prepareLikeMessage() {
        sendingLike = true
    }

    override fun finishLikeMessage() {
        sendingLike = false
    }

    /** Shows [item] and sends it; a photo is uploaded first and sent with its address. */
    override fun sendMessage(item: ChatItem) {
        item.sendTime = System.currentTimeMillis()
        fragment.addMsg(item)
        if (item.msgType == "image") upload(item) else send(item)
    }

    override fun sendTextMessage(authorId: String, msg: ChatItem) {
        getWhatsapp(authorId)
    }

    /** Shows [item] on this device only; it is not sent. */
    override fun addLocalMessage(item: ChatItem) {
        item.sendTime = System.currentTimeMillis()
        fragment.addMsg(item)
    }

    private fun send(item: ChatItem) {
        disposables.add(repository.send(authorId, item.msgType ?: "text", item.content ?: "", !sendingLike).subscribe({ response ->
            val data = response.data
            if (response.code == 0 && data != null) {
                item.id = data.id
                item.chatId = data.chatId
                item.index = data.index
                item.fromId = data.fromId
                item.toId = data.toId
                item.sendTime = data.sendTime
                repository.save(authorId, listOf(item))
                updateRemaining(data.remainingMsgNum)
                // with no free message left the server took the message's coins
                if (data.remainingMsgNum == 0) refreshStatus()
                fragment.updateSendState(item, true)
                adapter()?.let { ThreadUtils.post(ScrollToBottom(it, fragment, item, true)) }
                CommonConfig.getInstance().updateMsgItem(item)
                ThreadUtils.postDelayed(Runnable { loadLatestMessages() }, REPLY_DELAY_MS)
            } else {
                fragment.updateSendState(item, false)
                if (response.code == NOT_ENOUGH_COINS) fragment.showNoCoinPopu()
            }
        }, {
            Logger.log(logTag, "send: ${it.message}")
            fragment.updateSendState(item, false)
        }))
    }

    /** Copies the picked photo to a file, uploads it and sends the image message with its URL. */
    private fun upload(item: ChatItem) {
        val content = contentOf(item) ?: return
        val context = fragment.context ?: return
        val file = File(context.cacheDir, "chat_${System.currentTimeMillis()}.jpg")
        val copied = try {
            context.contentResolver.openInputStream(Uri.parse(content.imageUrl))?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } != null
        } catch (e: Exception) {
            false
        }
        if (!copied) {
            fragment.updateSendState(item, false)
            return
        }
        UploadManager.getInstance().upload("", file.path, object : UploadManager.UploadCallback {
            override fun onProgress(current: Long, total: Long) {}

            override fun onSuccess(url: String?) {
                content.imageUrl = url
                item.content = gson?.toJson(content)
                item.setContentModel(content)
                send(item)
            }

            override fun onFailure(message: String?) {
                ToastUtil.showShort("Upload failed")
                fragment.updateSendState(item, false)
            }
        })
    }

    /** Sends [gift]; the server takes its coins, and the balance shown follows. */
    override fun sendGift(gift: GiftModel) {
        val item = ChatItem()
        item.fromId = "-1"
        item.msgType = "gift"
        item.sendTime = System.currentTimeMillis()
        gift.giftNum = 1
        item.content = gson?.toJson(gift)
        fragment.addMsg(item)
        disposables.add(repository.send(authorId, "gift", item.content ?: "", true).subscribe({ response ->
            val data = response.data
            if (response.code == 0 && data != null) {
                item.id = data.id
                item.fromId = data.fromId
                item.sendTime = data.sendTime
                repository.save(authorId, listOf(item))
                CommonConfig.getInstance().deductCoins(gift.coins)
                fragment.updateCoins()
                fragment.updateSendState(item, true)
                fragment.showGift(gift)
            } else {
                fragment.updateSendState(item, false)
            }
        }, { fragment.updateSendState(item, false) }))
    }

    override fun updateMessage(item: ChatItem) {
        if (item.id != null) ThreadUtils.execute(Runnable { repository.save(authorId, listOf(item)) })
    }

    /** Her WhatsApp number: the server takes its coins once and answers with it. */
    override fun getWhatsapp(authorId: String) {
        disposables.add(repository.whatsapp(authorId).subscribe({ response ->
            fragment.showWhatsapp(response)
            refreshStatus()
        }, IgnoreErrorConsumer))
    }

    /** Blocks the girl [label]: the server hides her conversation and the page closes. */
    override fun openLink(label: String, sourceType: String) {
        disposables.add(ApiService.getApi().blockUser(label)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    CommonConfig.getInstance().blockUser(label)
                    RxBus.get().post("BLOCK_GIRL", label)
                    fragment.finishChat()
                }
            }, IgnoreErrorConsumer))
    }

    /** Likes her (the menu's like): she is followed. */
    override fun scrollToBottom() {
        disposables.add(FollowModule("Dialogue").followGirl(girl?.authorId ?: authorId))
        RxBus.get().post("LIKE_GIRL", authorId)
    }

    /** Her profile (name, photos, WhatsApp state, live room) from the server. */
    override fun loadAuthorInfo(sourceType: String) {
        disposables.add(ApiService.getApi().getAuthorDetail(authorId, girl?.udid)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let {
                    girl = it
                    fragment.updateAuthor(it)
                }
            }, IgnoreErrorConsumer))
    }

    override fun saveMessages() {
        val items = messages().toList()
        ThreadUtils.execute(Runnable { repository.save(authorId, items) })
    }

    override fun stop() {
        disposables.clear()
    }

    override fun pickImage() {
        fragment.openAlbum()
    }

    private fun contentOf(item: ChatItem): ChatContentModel? =
        try {
            gson?.fromJson(item.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            null
        }

    companion object {
        private const val TRANSLATE_KEY = "chat_translate_open"
        private const val PAGE_SIZE = 20
        private const val NOT_ENOUGH_COINS = 402
        /** Her answer is fetched this long after a message was stored. */
        private const val REPLY_DELAY_MS = 1500L
    }
}
