/*
 * Drives one chat screen: it loads cached messages for the current author from the greenDAO
 * ChatItem table, polls the server for new ones and hands batches to ChatView with time markers
 * inserted. loadHistory is the usual entry point; it rebuilds displayList from the cache, sets the
 * free-message count, then runs fetchHistory at once and queues a delayed one through
 * scheduleRefresh. Every fetch completion decrements pendingLoads and queues the next, so polling
 * repeats until finished is set. Sends and gifts appear at once; a code 0 reply saves them and
 * refreshes chatId, currentItem and per-peer stored values.
 */
package com.example.other.play

import android.text.format.DateUtils
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.config.AppConfigKeys
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.HistoryListModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.ApiService
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 会话详情 界面对应的presenter
 */
class ChatPresenter(private val repository: ChatRepository, val view: ChatView) : PlayView {
    override val userId: String
        get() = authorId

    /**
     * 当前条目
     */
    var currentItem: ChatItem? = null
    override val sessionId: String
        get() = conversationId
    /**
     * Other party of this chat; cache queries, fetches and sends all use it, and only showError,
     * changeAuthor, bindAuthor and loadGirlInfo change it.
     */
    override var authorId: String = ""
        private set
    /**
     * Server chat id, refreshed from the newest matching message after loads, fetches and
     * successful sends, and sent with each history request.
     */
    var chatId: Int = 0
    private var conversationId: String = ""
    /**
     * Newest message id known for this author, sent with each history request; changeAuthor and
     * loadHistory with loadInit reset it to zero.
     */
    var lastMsgId: Long = 0//上次的消息id 拉取新消息用
    /**
     * Queued timer fetches: scheduleRefresh adds one and refuses above 1, and every fetchHistory
     * completion, success or error, subtracts one.
     */
    var pendingLoads: Int = 0 //排队中的拉取次数
    /**
     * Running total of items appendMessages has taken in since the last changeAuthor; passed to
     * each history request.
     */
    private var loadedCount: Int = 0
    /**
     * Free messages left: overwritten by each history response and by loadHistory, lowered by one
     * per send while positive, and posted as text on the REMAIN_MSG_TIME bus topic.
     */
    var remainingMsgNum: Int = 0
    /**
     * sendTime of the last message given a timeline marker; it starts at zero, so the first
     * message appendMessages handles always gets one.
     */
    var lastTimelineTime: Long = 0//上次时间线时间
    /**
     * Set when a fetch moves lastMsgId down, e.g. from 120 to 118; passed to the view with each
     * batch.
     */
    var reverseOrder: Boolean = false//降序
    /**
     * True once quotaUsed reaches quotaLimit, e.g. 5 used of a limit of 5.
     */
    override val isMuted: Boolean
        get() {
            return CommonConfig.instance.quotaUsed >=
                    CommonConfig.instance.quotaLimit
        }

    /**
     * Every cached row for the author from the last loadHistory query, ascending by id;
     * displayList is filtered from it.
     */
    private val allMessages: ArrayList<ChatItem> = ArrayList()
    private val sentMessages: ArrayList<ChatItem> = ArrayList()
    /**
     * Messages shown so far; in the second branch of appendMessages new batches are filtered
     * against it so shown items are not appended again.
     */
    private var displayList: ArrayList<ChatItem> = ArrayList()
    val logTag = "chatDetail"

    /**
     * Timeline gap thresholds in milliseconds; 300000 ms is five minutes.
     */
    private val hourInterval = DateUtils.HOUR_IN_MILLIS
    private val minuteInterval = DateUtils.MINUTE_IN_MILLIS
    private val fiveMinuteInterval = 300000L

    /**
     * Shared greenDAO table; fetched and sent messages are filed under a peer id through
     * dbAuthorId, the column loadHistory queries.
     */
    val chatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    private var firstLoad: Boolean = true
    /**
     * Returns the other side of a message: toId when this device sent it, otherwise fromId; a null
     * item yields an empty string.
     */
    private fun getPeerId(item: ChatItem?): String {
        val peerId = if (item?.fromId == DeviceId.deviceId) {
            item?.toId ?: ""
        } else {
            item?.fromId ?: ""
        }
        return peerId
    }

    /**
     * Only stops rescheduling: a fetch already queued still runs once, and its completion then
     * finds finished set; stopPolling also cancels it.
     */
    override fun dismissDialog() {
        finished = true
    }

    /**
     * For the open author a state change triggers a fresh history fetch instead of being stored;
     * other users' states go to CommonConfig.
     */
    override fun updateUserState(id: String?, state: Int?) {
        if (id == authorId) {
            fetchHistory()
        } else {
            CommonConfig.instance.setUserState(id, state)
        }
    }

    /**
     * Synchronized so polling callbacks on io threads and changeAuthor do not interleave list and
     * counter updates. The branch depends on lastMsgId as the caller leaves it; fetchHistory and
     * showHistory set it to the first item's id just before calling, so the first branch runs when
     * that id is zero.
     */
    @Synchronized
    private fun appendMessages(list: ArrayList<ChatItem>) {
        var itemList = list.iterator()
        if (lastMsgId == 0L) {
            // First batch: the list is reversed, then every item is saved under authorId, own
            // messages included.
            list.reverse()
            var sz = list.size
            itemList = list.iterator()
            while (itemList.hasNext()) {
                val iterator1 = itemList.next()
                iterator1.dbAuthorId = authorId
                chatItemDao.insertOrReplace(iterator1)
            }
            var nListView = ArrayList<ChatItem>()
            // Counts all items of the batch, before any timeline markers are added.
            loadedCount += sz
            if (sz > 0) {
                var time = System.currentTimeMillis()
                sz = list.size
                // Any gap above one minute since the last marker adds one, whichever branch
                // matches. E.g. marker at 10:00:00, messages at 10:00:30 and 10:01:45: the first
                // gets none (30 s), the second gets one (105 s) and becomes the new reference.
                for (i in 0 until sz) {
                    if (list[i].sendTime - lastTimelineTime >= hourInterval) {
                        val time = ChatItem()
                        time.msgType = "timeline"
                        time.content = list[i].sendTime.toString()
                        nListView.add(time)
                        lastTimelineTime = list[i].sendTime
                    } else if (list[i].sendTime - lastTimelineTime > fiveMinuteInterval) {
                        val time = ChatItem()
                        time.msgType = "timeline"
                        time.content = list[i].sendTime.toString()
                        nListView.add(time)
                        lastTimelineTime = list[i].sendTime
                    } else if (list[i].sendTime - lastTimelineTime > minuteInterval) {
                        val time = ChatItem()
                        time.msgType = "timeline"
                        time.content = list[i].sendTime.toString()
                        nListView.add(time)
                        lastTimelineTime = list[i].sendTime
                    }
                    nListView.add(list[i])
                    displayList.add(list[i])
                }
                // The view gets markers and messages together; nothing is sent to it when the
                // batch is empty.
                view.showChatList(nListView, reverseOrder)
            }
        } else{
            // Later batches: messages from the peer are saved and kept, while this device's own
            // messages are dropped, as the send methods already showed them.
            while (itemList.hasNext()) {
                val item = itemList.next()
                if (item.fromId != DeviceId.deviceId) {
                    //判断是否是对方发的消息
                    item.dbAuthorId = authorId
                    chatItemDao.insertOrReplace(item)
                    continue
                }
                itemList.remove()
            }
            // Removes items already in displayList by ChatItem equality, then reverses what
            // remains.
            list.removeAll(displayList)
            list.reverse()
            val _list = list
            loadedCount += _list.size

            if (_list.size > 0) {
                displayList.addAll(_list)
                if (firstLoad) {
                    firstLoad = false
                    view.appendChatList(_list, reverseOrder)
                } else {
                    view.appendChatList(_list, reverseOrder)
                }
            }

        }
    }

    private var refreshDisposable: Disposable? = null
    @Synchronized
    private fun scheduleRefresh() {
        // Stops scheduling once two timer fetches are counted; the previous timer is also disposed
        // below, so only one delayed fetch is waiting at a time.
        if (pendingLoads > 1) return //定时循环上次消息只保留一份
        if (finished) return
        // Delay in seconds from pendingCount; zero or negative, e.g. 0, falls back to 5 seconds.
        var timerSecond = CommonConfig.instance.pendingCount
        if (timerSecond <= 0) {
            timerSecond = 5
        }
        pendingLoads++
        refreshDisposable?.dispose()//取消上次的排队等待
        // intervalRange with a count of 1 emits once after timerSecond seconds; the map runs
        // fetchHistory on that emission, and its callbacks call back here to queue the next round.
        refreshDisposable =
            Observable.intervalRange(0, 1, timerSecond * 1L, 100L, TimeUnit.SECONDS).map {
                    fetchHistory()
            }.take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(NoOpConsumer)
    }
    /**
     * 拉取历史消息
     */
     fun fetchHistory() {
       // Sends the current author, chatId, lastMsgId, loadedCount and 20 to the repository; both
       // callbacks run on io threads.
       repository.history(
           authorId,
           chatId,
           lastMsgId,
           loadedCount,
           20
       ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
                    // The error path also decrements and reschedules, so polling continues
                    // after a failed fetch.
                    synchronized(this) {
                        pendingLoads--
                        scheduleRefresh()
                    }
                    val sz = it.getItemList().size
                       //把接收的消息存入数据库
                       if (sz > 0) {
                           // Only the first item decides which conversation the batch belongs to.
                           val item = it.itemList.get(0) as ChatItem
                           val peerId = getPeerId(item)
                           // A batch for another peer is only cached under that peer's id and not
                           // shown here.
                           if (peerId != authorId) {
                               val items = ArrayList(it.itemList)
                               items.forEach { chatItem ->
                                   chatItem.dbAuthorId = peerId
                                   chatItemDao.insertOrReplace(chatItem)
                               }
                           } else {
                               //如果消息所属用户id和当前用户id一致则更新chatid等相关数据
                               chatId = item.chatId
                               CommonConfig.instance.setRetryDelay(chatId)
                               val oldMsgId = lastMsgId
                               lastMsgId = item.id
                               // E.g. old id 120, new id 118 gives true; the first fetch after a
                               // reset compares against 0 and gives false.
                               reverseOrder = lastMsgId < oldMsgId
                               currentItem = item
                               appendMessages(ArrayList(it.itemList))
                           }
                           // Stores the first item's id as that peer's read position and its
                           // index, or 0 when absent, in both branches; loadHistory reads the read
                           // position back as lastMsgId.
                           val sp = SpUtils.getInstance(AppConfigKeys.chat_read_config)
                           sp.putLong2(peerId, item.id)
                           val xp = SpUtils.getInstance(AppConfigKeys.msg_index_res_id)
                           xp.putLong2(peerId, item.index ?: 0L)
                       }
                    // Runs even for an empty batch, so the server count replaces the local one on
                    // every successful fetch.
                    remainingMsgNum = it.remainingMsgNum
                    RxBus.get().post("REMAIN_MSG_TIME", "$remainingMsgNum")
                    // 最新的一条消息
                    if (it.latestContent != null) {
                        // For a text currentItem, a missing translateStr is filled from the
                        // translateStr inside its JSON content before it is copied into
                        // latestContent.
                        if(currentItem?.msgType.equals("text")){
                            val lastTranslateContent = ChatContentModel()

                            if(currentItem?.content != null && currentItem?.content?.length!! > 0){
                                try {
                                    val json = currentItem?.content
                                    val result =
                                        CommonConfig.instance.gson!!.fromJson(json, ChatContentModel::class.java)
                                    val translateString: String? = currentItem?.translateStr
                                    if(translateString.isNullOrEmpty())
                                    {
                                        val sb:String? = result?.translateStr
                                        if(!sb.isNullOrEmpty())
                                        {
                                            currentItem?.translateStr = sb
                                        }
                                    }
                                }catch (e: Exception) {
                                    // A parse failure is printed and logged with the raw content;
                                    // latestContent still gets whatever translateStr currentItem
                                    // had.
                                    e.printStackTrace()
                                    Logger.error("msg_error",currentItem?.content, e)

                                }
                            }
                            it.latestContent.setTranslateStr(currentItem?.translateStr)

                        }

                        CommonConfig.instance.updateMsgItem(it.latestContent)
                        }
                },{ e ->
                    HistoryErrorLogger.accept(e)
                    synchronized(this) {
                        pendingLoads--
                        scheduleRefresh()
                    }
                })

    }

    /**
     * Set by dismissDialog and stopPolling, and through stopPolling by detachView and destroy;
     * scheduleRefresh returns early once it is true, and nothing resets it.
     */
    private var finished: Boolean = false//关闭界面

    init {
        // Registers on the view first, so the view can call back into this presenter.
        view.presenter = this
        SpUtils.getInstances().getInt(
            AppConfigKeys.local_fail_count,
            0
        )
        val chatInfo = CommonConfig.instance.chatInfo
        if (chatInfo == null) {
            CommonConfig.instance.userChatInfo
        }

    }

    override fun appendMessage(msg: ChatItem) {
        // Shows the message before the server answers and lowers the free count right away; a
        // failed send leaves both as they are.
        sentMessages.add(msg)
        view.updateChatItem(msg, true)
        if (remainingMsgNum > 0) {
            remainingMsgNum--
        }
        RxBus.get().post("REMAIN_MSG_TIME", "$remainingMsgNum")
        // On code 0 the server's copy is filed under its peer and its id is copied onto the shown
        // message, linking the two.
        repository.send(authorId, msg.msgType, msg.content ?: "", true).subscribe({
                    if (it.code == 0) {
                        val sid = getPeerId(it.data!!)
                        it.data!!.dbAuthorId = sid
                        Logger.log(logTag, "send msg id:${it.data!!.id}")
                        msg.id = it.data!!.id
                        ThreadUtils.execute {
                            chatItemDao.insertOrReplace(it.data!!)

                        }
                        val sp = SpUtils.getInstance(AppConfigKeys.msg_index_res_id)
                        sp.putLong2(sid, it.data!!.index ?: 0)
                        // chatId and currentItem move only when the reply belongs to the open
                        // author.
                        if (sid == authorId) {
                            currentItem = it.data!!
                            chatId = currentItem?.chatId ?: 0
                            CommonConfig.instance.setRetryDelay(chatId)
                        }
                    }
                },SendTextErrorLogger)
    }

    override fun consumeMessageQuota(): Boolean {
        // Returns true for any non-zero count, negative included, but records a use only when the
        // count is positive; it does not change remainingMsgNum, which appendMessage lowers.
        val hasRemaining = remainingMsgNum != 0
        if (hasRemaining && remainingMsgNum > 0) {
            var info = CommonConfig.instance.chatInfo
            if (info == null) {
                info = CommonConfig.instance.userChatInfo
            }
            if (info != null) {
                if (info.getFe_data() == null) {
                    info.setFe_data(ArrayList())
                }
                // Each use adds authorId once more; loadHistory counts these entries, e.g.
                // maxCount 3 with two entries leaves 1.
                info.getFe_data().add(authorId)
                CommonConfig.instance.saveChatInfo()
            }
        }
        return hasRemaining
    }

    override fun getWhatsapp(authorId: String) {
        // Only a delivered response reaches the view; errors and completion are ignored and the
        // subscription is not kept.
        repository.whatsapp(authorId).subscribe(object :
            Observer<WhatsAppResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: WhatsAppResponse) {
                view.showWhatsappInfo(t)

            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

        })
    }

    /**
     * Same flow as appendMessage, except that a successful send by a non-VIP user whose free
     * messages have reached zero also calls persistChatState.
     */
    override fun removeMessage(msg: ChatItem) {
        sentMessages.add(msg)
        view.updateChatItem(msg, true)
        if (remainingMsgNum > 0) {
            remainingMsgNum--
        }
        RxBus.get().post("REMAIN_MSG_TIME", "$remainingMsgNum")
        repository.send(authorId, msg.msgType, msg.content ?: "", true).subscribe({
                    if (it.code == 0) {
                        val sid = getPeerId(it.data!!)
                        it.data!!.dbAuthorId = sid
                        Logger.log(logTag, "send msg id:${it.data!!.id}")
                        msg.id = it.data!!.id
                        ThreadUtils.execute {
                            chatItemDao.insertOrReplace(it.data!!)

                        }
                        if (!CommonConfig.instance.isVipActive && remainingMsgNum == 0) {
                            persistChatState()
                        }
                        val sp = SpUtils.getInstance(AppConfigKeys.msg_index_res_id)
                        sp.putLong2(sid, it.data!!.index ?: 0)
                        if (sid == authorId) {
                            currentItem = it.data!!
                            chatId = currentItem?.chatId ?: 0
                            CommonConfig.instance.setRetryDelay(chatId)
                        }
                    }
                },SendMessageErrorLogger)
    }




    /**
     * Mirrors the batch handling of fetchHistory's success path, without polling or the
     * latest-content step.
     */
    override fun showHistory(authorId: String?, page: Int, data: HistoryListModel) {
        if (data.itemList.size > 0) {
            val item = data.itemList.get(0) as ChatItem
            val sid = getPeerId(item)

            val oldMsgId = lastMsgId
            if (sid == this.authorId) {
                chatId = item.chatId
                CommonConfig.instance.setRetryDelay(chatId)
                lastMsgId = item.id
                reverseOrder = lastMsgId < oldMsgId
                currentItem = item
                appendMessages(ArrayList(data.itemList))
            } else {
                val items = ArrayList(data.itemList)
                items.forEach { chatItem ->
                    chatItem.dbAuthorId = sid
                    chatItemDao.insertOrReplace(chatItem)
                }
            }
            val sp = SpUtils.getInstance(AppConfigKeys.chat_read_config)
            sp.putLong2(sid, item.id)
            val xp = SpUtils.getInstance(AppConfigKeys.msg_index_res_id)
            xp.putLong2(sid, item.index ?: 0)
        }
        remainingMsgNum = data.remainingMsgNum
        RxBus.get().post("REMAIN_MSG_TIME", "$remainingMsgNum")

    }

    /**
     * Nothing is posted when there is no current item.
     */
    override fun clearChat() {
        currentItem?.let {
            RxBus.get().post("UPDATE_MSG_LIST_ITEM",currentItem)
        }
    }

    override fun showError(auId: String) {
        authorId = auId
    }

    @Synchronized
    override fun loadHistory(type: String?, loadInit: Boolean) {
        var userInfo = CommonConfig.instance.chatInfo
        if (userInfo == null) {
            userInfo = CommonConfig.instance.userChatInfo
        }
        val currentTime = System.currentTimeMillis()
        // Start of the window of cached messages to show; e.g. lookbackMinutes 60 gives now minus
        // 3,600,000 ms.
        val lastHour = (currentTime - (CommonConfig.instance.lookbackMinutes * 60 * 1000L))

        // All rows filed under the author, oldest id first, so the last row is the newest.
        val query =
            chatItemDao.queryBuilder().where(ChatItemDao.Properties.DbAuthorId.eq(authorId))
                .orderAsc(ChatItemDao.Properties.Id).build()
        Logger.log("test_time_", "current${currentTime},lastHour:${lastHour}")

        allMessages.clear()
        allMessages.addAll(ArrayList(query.list()))
        if(query.list().size >0) {
            val lastItem = query.list().get(query.list().size - 1)
            chatId = lastItem.chatId
            CommonConfig.instance.setRetryDelay(chatId)
            // Resumes from the stored read position for this author, falling back to the newest
            // cached id when none was saved.
            lastMsgId =
                SpUtils.getInstance(AppConfigKeys.chat_read_config).getLong(authorId, 0L)
            if (lastMsgId == 0L) {
                lastMsgId = lastItem.id
            }
            currentItem = lastItem
            val sp = SpUtils.getInstance(AppConfigKeys.msg_index_res_id)
            sp.putLong2(authorId, lastItem.index ?: 0)
        }
        // A new list replaces displayList, so later appendMessages filtering starts from the
        // window contents only.
        displayList = ArrayList()

        // Keeps only messages inside the window; older cached ones stay in allMessages but are not
        // shown.
        for (d in 0 until allMessages.size) {
            if (allMessages[d].sendTime >= lastHour) {
                displayList.add(allMessages[d])
            }
        }
        if (displayList.isNotEmpty()) {
            view.showNewMessages(displayList)
        }
        // With loadInit the values just restored are cleared again, so the following fetch starts
        // with a zero chatId and lastMsgId.
        if (loadInit) {
            chatId = 0
            lastMsgId = 0L
            currentItem = null
        }
        // Free count is maxCount minus the times consumeMessageQuota recorded this author; without
        // stored info the count is left as it was.
        if (userInfo != null) {
            Logger.log("---", "authorId=" + authorId)
            if (userInfo.getFe_data() == null) {
                remainingMsgNum = CommonConfig.instance.maxCount
            } else if (!userInfo.getFe_data()?.contains(authorId)!!) {
                remainingMsgNum = CommonConfig.instance.maxCount
            } else {
                val origin = CommonConfig.instance.maxCount
                val opCount = userInfo.getFe_data()?.count { it == authorId } ?: 0
                remainingMsgNum = origin - opCount
            }
        }
        // Queues a delayed poll and fetches at once; the immediate fetch's completion tries to
        // queue another, which the pendingLoads check limits.
        scheduleRefresh()
        fetchHistory()
    }

    /**
     * Uses the authorId property, not the one passed to sendGift; the callback receives true on
     * any delivered reply.
     */
    override fun queryPrivilege(id: Long, callId: String, callback: ((Boolean) -> Unit)?) {
        ApiService.getApi().lotteryChooseResult(authorId, id, "accept", callId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(LotteryAcceptConsumer(callback), LotteryFailureConsumer(callback))
    }

    override fun openWhatsapp(idStr: String) {
        // toInt throws NumberFormatException for non-numeric text, unlike setChatId, which falls
        // back to 0.
        chatId = idStr.toInt()
        CommonConfig.instance.setRetryDelay(chatId)

    }

    override fun onUserBlocked(id: String) {
        CommonConfig.instance.blockUser(id)
    }

    /**
     * Sends one gift; the other parameters take the defaults declared on the PlayView method, as
     * an override cannot add its own.
     */
    override fun onGiftSent(authorId: String, authorType: String, gift: GiftModel) {
        sendGift(
            authorId,
            authorType,
            gift,
            1
        )
    }

    /**
     * 从chat页面发送礼物
     */
    override fun sendGift(
        authorId: String,
        authorType: String,
        gift: GiftModel,
        giftNum: Int,
        lotteryId: Long,
        needHit: Boolean,
        callId: String,
        callback: ((Boolean) -> Unit)?,
    ) {
        // E.g. coins 10 and giftNum 3 give a price of 30; with quotaUsed 25 the method toasts and
        // stops before anything is shown or sent.
        val price = gift.coins * giftNum
        if (CommonConfig.instance.quotaUsed < price) {
            //金币不足
            ToastUtil.showShort("No coins")
            view.onLoadFinished("coinsBuyGift", 1, true, false, false)
            return
        }
        // Local item shown at once; it is not stored, and only its id is updated on success.
        val item = ChatItem()
        item.fromId = "-1"
        item.msgType = "gift"
        item.sendTime = System.currentTimeMillis()
        gift.giftNum = giftNum
        item.content = CommonConfig.instance.gson?.toJson(gift)
        view.updateChatItem(item, true)
        repository.send(
            authorId,
            item.msgType,
            item.content ?: "",
            true
        ).subscribe({ responseModel ->
            if (responseModel.code == 0) {
                val data = responseModel.data!!
                // Coins are deducted only after a code 0 reply, so a failed send costs nothing
                // locally.
                CommonConfig.instance.deductCoins(price)
                item.id = responseModel.data!!.id
                RxBus.get().post("UPDATE_TASK", "${CommonConfig.instance.quotaUsed}")
                // This authorId is the parameter, which shadows the property; the saved row is
                // filed under it.
                data.dbAuthorId = authorId
                ThreadUtils.execute {
                    chatItemDao.insertOrReplace(data)
                }
                val sp = SpUtils.getInstance(AppConfigKeys.msg_index_res_id)
                sp.putLong2(authorId, data.index.toLong())
                currentItem = data
                chatId = currentItem?.chatId ?: 0
                CommonConfig.instance.setRetryDelay(chatId)

                // The next message appended within a minute of the gift gets no timeline marker.
                lastTimelineTime = data.sendTime
                view.showGift(gift)
                if (needHit) {
                    queryPrivilege(lotteryId, callId, callback)
                }
            }
        }, SendGiftErrorLogger)
    }

    fun persistChatState() {
        CommonConfig.instance.consumeForMessage(chatId, authorId)
    }

    /**
     * The callback receives true only for code 0; a network error or any other code gives false.
     */
    override fun claimPrize(id: Long, callId: String?, callback: (Boolean) -> Unit) {
        ApiService.getApi().claimPrize(id, callId ?: "")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it.code == 0) }, { callback(false) })
    }

    /**
     * Resets the paging state so the next fetch starts over for the new author; chatId and
     * currentItem are left untouched.
     */
    @Synchronized
    override fun changeAuthor(id: String) {
        authorId = id
        lastMsgId = 0
        loadedCount = 0
        displayList.clear()
    }

    /**
     * Changes the author without resetting lastMsgId, loadedCount or displayList.
     */
    override fun bindAuthor(id: String) {
        authorId = id
    }

    override fun getMockAuthorId(): String? = authorId

    /** A chat with a recorded girl: the history with her is shown while [freeSeconds] last. */
    override fun startMockChat(freeSeconds: String) {
        // Loads with loadInit true, so cached messages are shown and fetching restarts from zero
        // ids.
        loadHistory(authorId, true)
    }

    override fun setChatId(id: String) {
        chatId = id.toIntOrNull() ?: 0
    }

    override fun loadGirlInfo(id: String?) {
        // A null or empty id keeps the current author; the fetch runs either way.
        if (!id.isNullOrEmpty()) authorId = id
        fetchHistory()
    }

    /** Free messages are left in this chat. */
    override fun isFreeChat(): Boolean = remainingMsgNum > 0

    /**
     * Not a pure check: a positive count also records a use through consumeMessageQuota.
     */
    override fun canSendMessage(): Boolean = consumeMessageQuota()

    override fun sendMessage(msg: ChatItem) {
        appendMessage(msg)
    }

    override fun sendFreeMessage(msg: ChatItem) {
        appendMessage(msg)
    }

    /**
     * E.g. 2 left gives "2 free messages left"; 0 or a negative count gives the coins prompt.
     */
    override fun getCannotInputEtBottomText(mode: String?): String =
        if (remainingMsgNum > 0) "$remainingMsgNum free messages left" else "Buy coins to chat with her"

    /**
     * Cancels the queued timer fetch and blocks new ones; a request already in flight still
     * completes, but its callbacks find finished set.
     */
    @Synchronized
    override fun stopPolling() {
        finished = true
        refreshDisposable?.dispose()
    }

    override fun detachView() {
        stopPolling()
    }

    /**
     * Stops polling, then empties the three message lists; since finished is never reset, polling
     * cannot restart afterwards.
     */
    @Synchronized
    override fun destroy() {
        stopPolling()
        allMessages.clear()
        sentMessages.clear()
        displayList.clear()
    }
}
