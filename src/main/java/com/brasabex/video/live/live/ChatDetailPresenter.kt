/*
 * Runs one chat screen. It first shows cached messages for the current authorId from the local
 * ChatItemDao table, then polls the server for history, stores the replies and sends them to the
 * view with time markers between them. It also sends text and gift messages, tracks a free-message
 * count that it broadcasts over RxBus, and runs a user-match flow with timed retries. authorId
 * must be set through setChatAuthor or a match before loadHistory, which clears paused and starts
 * both the poll timer and an immediate fetch. The counters pendingHistoryLoads and
 * pendingMatchRequests limit how many timers and requests can pile up.
 */
package com.brasabex.video.live.live

import android.annotation.SuppressLint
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
import com.example.config.model.ChatItemDao.Properties
import com.example.config.model.DaoSession
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.SendModel
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.ApiService
import com.example.other.play.LotteryAcceptConsumer
import com.example.other.play.LotteryFailureConsumer
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.greendao.query.QueryBuilder
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ChatDetailPresenter(private val view: BaseView<LivePresenter>) : LivePresenter {
    private var firstLoad = true
    private var paused = false
    /**
     * Goes up when a poll timer is scheduled and down when a getHistory reply or error arrives;
     * once it is above 1, scheduleHistoryLoad adds no further timers.
     */
    private var pendingHistoryLoads = 0
    private var currentVideoCall: VideoCallBean? = null
    /**
     * Goes up in scheduleMatchRetry and down on every matchUser reply or error; matchUser does
     * nothing while it is 1 or more.
     */
    private var pendingMatchRequests = 0
    private var matchTimer: Disposable? = null
    private var matchStopped = false
    private var matching = false
    /**
     * Holds the first item of the latest history reply, the last cached row, or the server copy of
     * the last sent message or gift; refreshMessages reads its translation.
     */
    private var lastChatItem: ChatItem? = null
    /**
     * Running count of items passed through handleIncomingMessages, sent as the offset of each
     * getHistory call.
     */
    private var loadedMsgCount = 0
    private var currentChatId = 0
    /**
     * Sent to getHistory and set from the first item of each matching reply; when it is 0,
     * handleIncomingMessages takes its first-load path.
     */
    private var oldestMsgId = 0L
    private var historyTimer: Disposable? = null
    private var remainingFreeMsgs = 0
    private val hourThresholdMillis = 60 * 60 * 1000L
    private val minuteThresholdMillis = 60 * 1000L
    private val fiveMinuteThresholdMillis = 60 * 1000L * 5
    /**
     * Send time that the next time-marker gap is measured from; starting at 0 means the first
     * message in the first-load path always gets a marker.
     */
    private var lastSendTime = 0L
    private var matchGenderFilter = "unlimited"
    private val girls = ArrayList<Girl>()
    /**
     * Replaced by pullMatchInterval each time scheduleMatchRetry runs.
     */
    private var matchDelaySeconds = 3L
    private var area = ""
    private var authorId = ""
    private val logTag = "chatDetail"
    private var hasMoreHistory = false
    private val chatItemDao: ChatItemDao
    private var callState = ""
    /**
     * Every stored row for authorId in ascending id order, refilled by loadHistory.
     */
    private val cachedChatItems = ArrayList<ChatItem>()

    init {
        view.attachPresenter(this)

        val daoSession: DaoSession = GreenDaoManager.getInstance().getmDaoSession()
        chatItemDao = daoSession.chatItemDao
        if (CommonConfig.instance.chatInfo == null) {
            CommonConfig.instance.userChatInfo
        }
    }

    /**
     * Copies a match result into a Girl, with null strings turned into "", and appends it to the
     * list that getGirls returns; repeated girls are not filtered out.
     */
    private fun addMatchedGirl(bean: VideoCallBean) {
        val girl = Girl(bean.girlId, bean.nickname.orEmpty())
        girl.avatarList = bean.avatarList
        girl.avatar = bean.avatar.orEmpty()
        girl.age = bean.age
        girl.locale = bean.locale.orEmpty()
        girl.type = bean.userType.orEmpty()
        girl.gender = bean.gender.orEmpty()
        girls.add(girl)
    }

    /**
     * Returns whichever of fromId and toId is not this device, or "" for a null item or id; for
     * example, fromId equal to DeviceId.deviceId and toId "A" gives "A".
     */
    private fun getChatPartnerId(item: ChatItem?): String {
        return item?.let { 
            if(it.fromId==DeviceId.deviceId) it.toId else it.fromId
        }.orEmpty()
    }

    /**
     * Synchronized on this, like the block in loadHistory that replaces historyMessages, so the
     * list is not swapped while it is read or extended here.
     */
    @Synchronized
    private fun handleIncomingMessages(list: ArrayList<ChatItem>) {
        val iterator = list.iterator()
        // With a nonzero oldestMsgId, messages sent by this device are removed without being
        // stored, and the others are stored under authorId.
        if (oldestMsgId != 0L) {
            while (iterator.hasNext()) {
                iterator.next().let { item ->
                    if (item.fromId != DeviceId.deviceId) {
                        item.dbAuthorId = authorId
                        chatItemDao.insertOrReplace(item)
                    } else {
                        iterator.remove()
                    }
                }
            }
            // Drops items that are already in historyMessages, as judged by ChatItem equality, so
            // a repeated poll adds nothing; sorting then uses ChatItem's own ordering.
            list.removeAll(historyMessages)
            list.sort()
            // Only items that survived filtering are added to the offset used by the next
            // getHistory call.
            loadedMsgCount += list.size
            if (list.isNotEmpty()) {
                historyMessages.addAll(list)
                // Both branches make the same showHistory call; firstLoad is only cleared here.
                if (firstLoad) {
                    firstLoad = false
                    view.showHistory(list, hasMoreHistory)
                }
                else{
                    view.showHistory(list, hasMoreHistory)
                }
            }
        } else {
            // On the path where oldestMsgId is 0, every item is stored and counted, including this
            // device's own messages.
            list.sort()
            for (item in list) {
                item.dbAuthorId = authorId
                chatItemDao.insertOrReplace(item)
            }
            loadedMsgCount += list.size
            
            if (list.isNotEmpty()) {
                val newList = ArrayList<ChatItem>()
                val currentTime = System.currentTimeMillis()
                
                // A timeline entry goes before each message that follows a long enough gap
                for (i in list.indices) {
                    // The gap is measured from lastSendTime, and all three branches add the same
                    // marker, so any gap over one minute yields one; e.g. messages at 0 s, 90 s
                    // and 120 s after lastSendTime get markers before the first and second only.
                    if (list[i].sendTime - lastSendTime >= hourThresholdMillis) {
                        val timelineItem = ChatItem()
                        timelineItem.msgType = "timeline"
                        timelineItem.content = list[i].sendTime.toString()
                        newList.add(timelineItem)
                        lastSendTime = list[i].sendTime
                    } else if (list[i].sendTime - lastSendTime > fiveMinuteThresholdMillis) { 
                        //超过5分钟
                        val timelineItem = ChatItem()
                        timelineItem.msgType = "timeline"
                        timelineItem.content = list[i].sendTime.toString()
                        newList.add(timelineItem)
                        lastSendTime = list[i].sendTime
                    } else if (list[i].sendTime - lastSendTime > minuteThresholdMillis) {
                        //超过1分钟
                        val timelineItem = ChatItem()
                        timelineItem.msgType = "timeline"
                        timelineItem.content = list[i].sendTime.toString()
                        newList.add(timelineItem)
                        lastSendTime = list[i].sendTime
                    }
                    newList.add(list[i])
                    historyMessages.add(list[i])
                }
                // The view gets the messages with markers, but historyMessages gets only the real
                // messages.
                view.showMessages(newList, hasMoreHistory)
            }
        }
    }

    /**
     * Does nothing when paused or when more than one load is pending; otherwise it replaces any
     * waiting timer with a one-shot timer that calls refreshMessages inside map, off the main
     * thread.
     */
    private fun scheduleHistoryLoad() {
        if (pendingHistoryLoads > 1 || paused) {
            return
        }
        
        // A pendingCount of 0 or less falls back to 5, so the poll waits 5 seconds.
        val interval = CommonConfig.instance.pendingCount.takeIf { it > 0 } ?: 5
        pendingHistoryLoads++
        historyTimer?.dispose()
        historyTimer = Observable.intervalRange(0, 1, interval * 1L, 100, TimeUnit.SECONDS)
            .map { refreshMessages() }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(TimerNoOpConsumer)
    }
    /**
     * Called by sendPaidMessage once the free messages run out and VIP is inactive.
     */
    fun saveChatState(){
        CommonConfig.instance.consumeForMessage(currentChatId, authorId)
    }

    fun getAuthorId(): String {
        return authorId
    }

    fun getCurrentChatId(): Int {
        return currentChatId
    }

    fun getPendingHistoryLoads(): Int {
        return pendingHistoryLoads
    }

    fun getPendingMatchRequests(): Int {
        return pendingMatchRequests
    }

    fun getChatItemDao(): ChatItemDao {
        return chatItemDao
    }

    fun getRemainingFreeMsgs(): Int {
        return remainingFreeMsgs
    }

    fun getMatchStopped(): Boolean {
        return matchStopped
    }

    fun getOldestMsgId(): Long {
        return oldestMsgId
    }

    fun getLastChatItem(): ChatItem? {
        return lastChatItem
    }

    fun getMatchTimer(): Disposable? {
        return matchTimer
    }

    fun getView(): BaseView<LivePresenter> {
        return view
    }

    /**
     * Asks for 20 items at offset loadedMsgCount for the current chat, oldestMsgId and author; the
     * reply is handled on an io thread.
     */
    fun refreshMessages() {
        ApiService.getApi().getHistory(
            loadedMsgCount,
            20,
            currentChatId,
            oldestMsgId,
            authorId
        ).apply {
            subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ response ->
                    pendingHistoryLoads--
                    scheduleHistoryLoad()

                    if (response.itemList.size > 0) {
                        val chatPartnerId = getChatPartnerId(response.itemList[0])
                        val previousOldestId = oldestMsgId
                        
                        // Only a reply about the open conversation updates chat state and the
                        // view; a reply about another partner is only stored under that partner's
                        // id.
                        if (chatPartnerId == authorId) {
                            currentChatId = response.itemList[0].chatId
                            CommonConfig.instance.setRetryDelay(currentChatId)
                            oldestMsgId = response.itemList[0].id
                            // True only when the new first id is lower than the previous one; e.g.
                            // previous 120 and new 100 gives true, and previous 0 always gives
                            // false.
                            hasMoreHistory = oldestMsgId < previousOldestId
                            lastChatItem = response.itemList[0]
                            handleIncomingMessages(ArrayList(response.itemList))
                        } else {
                            ArrayList(response.itemList).forEach { 
                                item->
                                item.dbAuthorId =
                                    chatPartnerId
                                chatItemDao.insertOrReplace(
                                    item
                                )
                            }
                        }
                        
                        // Records the first item's id and index per partner; loadHistory reads the
                        // id back as oldestMsgId.
                        SpUtils.getInstance(AppConfigKeys.lastMsgIdSpName)
                            .putLong2(chatPartnerId, response.itemList[0].id)
                        SpUtils.getInstance(AppConfigKeys.lastMsgIndexSpName)
                            .putLong2(chatPartnerId, response.itemList[0].index ?: 0L)
                    }

                    // The server count replaces any local decrement and is broadcast as a string
                    // on "REMAIN_MSG_TIME".
                    remainingFreeMsgs = response.remainingMsgNum
                    RxBus.get().post("REMAIN_MSG_TIME", remainingFreeMsgs.toString())

                    // If lastChatItem is a text message, latestContent takes its translation: the
                    // item's own translateStr wins, and otherwise the one parsed from its JSON
                    // content; if parsing fails, the error is logged and the item's value, which
                    // may be null, is still copied.
                    response.latestContent?.let { latestContent ->
                        lastChatItem?.let { lastItem ->
                            if (lastItem.msgType == "text") {
                                var contentModel = ChatContentModel()
                                lastItem.content?.let { contentStr -> 
                                    if (contentStr.isNotEmpty()) {
                                        try {
                                            contentModel = CommonConfig.instance.gson!!.fromJson(
                                                lastItem.content,
                                                ChatContentModel::class.java
                                            )
                                            if (lastItem.translateStr.isNullOrEmpty()) {
                                                if (!contentModel.translateStr.isNullOrEmpty()) {
                                                    lastItem.translateStr = contentModel.translateStr
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            Logger.error("msg_error", lastItem.content, e)
                                        }
                                    }
                                }
                                latestContent.translateStr = lastItem.translateStr
                            }
                        }
                        CommonConfig.instance.updateMsgItem(latestContent)
                    }
                }, {
                    // On a failed request the counter also drops and another poll is scheduled, so
                    // polling continues after errors.
                    PrintErrorConsumer.accept(it)
                    pendingHistoryLoads--
                    scheduleHistoryLoad()
                })
        }
    }

    /**
     * Schedules one retry of matchUser after pullMatchInterval seconds. It is skipped while a match runs,
     * after stopping, or with more than one request pending.
     */
    fun scheduleMatchRetry() {
        if (pendingMatchRequests > 1 || matching || matchStopped) {
            return
        }
        
        // For example, a pullMatchInterval of 3 gives a 3-second delay.
        matchDelaySeconds = CommonConfig.instance.pullMatchInterval * 1L
        pendingMatchRequests++
        matchTimer?.dispose()
        matchTimer = Observable.intervalRange(0, 1, matchDelaySeconds, 100, TimeUnit.SECONDS)
            .map { 
                // These checks run again when the timer fires, since stopMatching may have run
                // during the delay.
                if (matchStopped) return@map
                if (pendingMatchRequests >= 1) return@map
                matchUser()
            }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(MatchTimerNoOpConsumer)
    }

    fun setAuthorId(value: String) {
        authorId = value
    }

    fun setCurrentChatId(value: Int) {
        currentChatId = value
    }

    fun setPendingHistoryLoads(value: Int) {
        pendingHistoryLoads = value
    }

    fun setPendingMatchRequests(value: Int) {
        pendingMatchRequests = value
    }

    fun setCurrentVideoCall(value: VideoCallBean?) {
        currentVideoCall = value
    }

    fun setRemainingFreeMsgs(value: Int) {
        remainingFreeMsgs = value
    }

    override fun pause() {
        paused = true
    }

    fun setMatchStopped(value: Boolean) {
        matchStopped = value
    }

    /**
     * An update for the open author triggers a fetch; updates for other authors go to CommonConfig
     * with their chat id.
     */
    override fun onChatUpdate(authorId: String?, chatId: Int?) {
        if (authorId == this.authorId) {
            refreshMessages()
        } else {
            CommonConfig.instance.updateChatItem(authorId, chatId)
        }
    }

    fun setOldestMsgId(value: Long) {
        oldestMsgId = value
    }

    /**
     * Shows the message before the server replies, lowers the free count but never below 0, and
     * broadcasts the new count.
     */
    override fun sendMessage(msg: ChatItem) {
        sentMessages.add(msg)
        view.addChatItem(msg, true)
        
        if (remainingFreeMsgs > 0) {
            remainingFreeMsgs --
        }
        RxBus.get().post("REMAIN_MSG_TIME", remainingFreeMsgs.toString())
        
        ApiService
            .sendChatMessage(msg.content.orEmpty(), msg.msgType, authorId, true)
            .subscribe({ response ->
                if (response.code == 0) {
                    val chatPartnerId = getChatPartnerId(response.data)
                    response.data.dbAuthorId = chatPartnerId
                    
                    Logger.log(getLogTag(), "send msg id:" + response.data.id)
                    msg.id = response.data.id
                    ThreadUtils.execute {
                        chatItemDao.insertOrReplace(response.data)
                    }
                    
                    SpUtils.getInstance(AppConfigKeys.lastMsgIndexSpName)
                        .putLong2(chatPartnerId, response.data.index ?: 0L)
                    
                    // Chat state changes only when the reply's partner is the current author.
                    if (chatPartnerId == authorId) {
                        setLastChatItem(response.data)
                        currentChatId = response.data.chatId
                        CommonConfig.instance.setRetryDelay(currentChatId)
                    }
                }
            }, SendMessageErrorConsumer)
    }

    
    fun getLogTag(): String {
        return logTag
    }

    fun setLastChatItem(value: ChatItem?) {
        lastChatItem = value
    }

    /**
     * Returns true whenever the count is not 0. Only a positive count appends authorId to fe_data
     * and saves it; loadHistory later counts those entries. This method does not lower
     * remainingFreeMsgs itself.
     */
    override fun consumeFreeMessage():Boolean{
        val result = remainingFreeMsgs != 0
        if(result && remainingFreeMsgs > 0){
            var feData = CommonConfig.instance.chatInfo
            if (feData == null) {
                feData = CommonConfig.instance.userChatInfo
            }
            feData?.apply {
                if(this.fe_data==null){
                    fe_data = ArrayList()
                }
                this.fe_data.add(authorId)
                CommonConfig.instance.saveChatInfo()
            }
        }
        return result;
    }

    fun setLastSendTime(value: Long) {
        lastSendTime = value
    }

    /**
     * For example, quotaUsed 10 and quotaLimit 10 gives true.
     */
    override fun isLimitReached(): Boolean {
        return CommonConfig.instance.quotaUsed >= CommonConfig.instance.quotaLimit
    }

    fun setMatching(value: Boolean) {
        matching = value
    }

    override fun getCallState(): String? {
        return callState
    }

    fun setHasMoreHistory(value: Boolean) {
        hasMoreHistory = value
    }

    /**
     * Works like sendMessage, but shows the message only once the server took it (a refused one,
     * 402, is not shown), and calls saveChatState on success when no free messages remain and VIP
     * is inactive.
     */
    override fun sendPaidMessage(msg: ChatItem) {
        // The count is lowered before the reply, so the zero check on success already counts this
        // message.
        sentMessages.add(msg)
        
        if (remainingFreeMsgs > 0) {
            remainingFreeMsgs --
        }
        RxBus.get().post("REMAIN_MSG_TIME", remainingFreeMsgs.toString())
        
        ApiService
            .sendChatMessage(msg.content.orEmpty(), msg.msgType, authorId, true)
            .subscribe({ response ->
                if (response.code == 0) {
                    val chatPartnerId = getChatPartnerId(response.data)
                    response.data.dbAuthorId = chatPartnerId
                    
                    Logger.log(getLogTag(), "send msg id:" + response.data.id)
                    msg.id = response.data.id
                    view.addChatItem(msg, true)
                    ThreadUtils.execute {
                        chatItemDao.insertOrReplace(response.data)
                    }
                    
                    if(!CommonConfig.instance.isVipActive() && remainingFreeMsgs==0){
                        saveChatState()
                    }
                    SpUtils.getInstance(AppConfigKeys.lastMsgIndexSpName)
                        .putLong2(chatPartnerId, response.data.index ?: 0L)
                    
                    if (chatPartnerId == authorId) {
                        setLastChatItem(response.data)
                        currentChatId = response.data.chatId
                        CommonConfig.instance.setRetryDelay(currentChatId)
                    }
                }
            }, SendMessageErrorConsumer)
    }

    /**
     * Uses the given id rather than the authorId field; only onNext acts, and errors leave the
     * view unchanged.
     */
    override fun getWhatsapp(authorId:String){
        ApiService.fetchWhatsapp(authorId, object : Observer<WhatsAppResponse> {
            override fun onSubscribe(d: io.reactivex.disposables.Disposable) {

            }

            override fun onNext(payload: WhatsAppResponse) {
                view.showWhatsapp(payload);
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

        })
    }
    /**
     * Applies a history list delivered from outside in the same way as a refreshMessages reply,
     * but does not touch pendingHistoryLoads and skips the translation step; type and requestId
     * are not read.
     */
    override fun onHistoryLoaded(type: String?, requestId: Int, data : HistoryListModel) {
        if(data.itemList.size>0){
            val recId=getChatPartnerId(data.itemList[0])
            run {
                val previousOldestId = oldestMsgId
                if (recId == authorId) {
                    currentChatId = data.itemList[0].chatId
                    CommonConfig.instance.setRetryDelay(currentChatId)
                    oldestMsgId = data.itemList[0].id
                    hasMoreHistory = oldestMsgId < previousOldestId
                    lastChatItem = data.itemList[0]
                    handleIncomingMessages(ArrayList(data.itemList))
                } else {
                    ArrayList(data.itemList).forEach({ item ->
                        item.dbAuthorId = recId
                        chatItemDao.insertOrReplace(item)
                    })
                }

                SpUtils.getInstance(AppConfigKeys.lastMsgIdSpName).putLong2(recId, data.itemList[0].id)
                SpUtils.getInstance(AppConfigKeys.lastMsgIndexSpName)
                    .putLong2(recId, data.itemList[0].index ?: 0L)
            }
        }
        remainingFreeMsgs = data.remainingMsgNum
        RxBus.get().post("REMAIN_MSG_TIME", "${remainingFreeMsgs}")
    }

    /**
     * Only clears the flag; matching restarts when matchUser or scheduleMatchRetry is next called.
     */
    override fun resumeMatch() {
        matchStopped = false
    }

    override fun setChatAuthor(auId:String){
        authorId = auId
    }

    /**
     * Sends one gift with no call to accept and an empty callback.
     */
    override fun sendGift(gift: GiftModel): Boolean {
        return sendGiftInCall(gift, 1, 0L, false, "") {}
    }

    /**
     * Messages the screen already holds, used to filter out repeated items; loadHistory replaces
     * it under lock and handleIncomingMessages adds to it.
     */
    private var historyMessages: ArrayList<ChatItem> = ArrayList()
    /**
     * Every message passed to sendMessage or sendPaidMessage is appended here.
     */
    private val sentMessages = ArrayList<ChatItem>()
    /**
     * Shows cached messages first, restores chat state from the newest cached row, works out the
     * free-message count and then starts polling.
     */
    override fun loadHistory(type: String, reload: Boolean) {
        var feData = CommonConfig.instance.chatInfo
            if (feData == null) {
                feData = CommonConfig.instance.userChatInfo
            }
        // For example, a lookbackMinutes of 30 shows only cached messages sent in the last
        // 1,800,000 ms.
        val historyTime = System.currentTimeMillis() - CommonConfig.instance.lookbackMinutes * 60 * 1000L
        val queryBuilder: QueryBuilder<ChatItem> = chatItemDao.queryBuilder()
        queryBuilder.where(Properties.DbAuthorId.eq(authorId))
        queryBuilder.orderAsc(Properties.Id)
        val cacheItems  = queryBuilder.build()
        cachedChatItems.clear()
        cachedChatItems.addAll(ArrayList(cacheItems.list()))
        
        if (cacheItems.list().size > 0) {
            // The last row has the highest id, because the query sorts by ascending id.
            cacheItems.list()[cacheItems.list().size - 1].also { lastItem ->
                currentChatId = lastItem.chatId
                CommonConfig.instance.setRetryDelay(currentChatId)
                // A stored id wins over the cached row's id; 0 means none was stored.
                oldestMsgId = SpUtils.getInstance(AppConfigKeys.lastMsgIdSpName).getLong(authorId,0L)
                if (oldestMsgId == 0L) {
                    oldestMsgId = lastItem.id
                }
                lastChatItem = lastItem
                SpUtils.getInstance(AppConfigKeys.lastMsgIndexSpName)
                    .putLong2(authorId, lastItem.index ?: 0L)
            }
        }
        
        synchronized(this) {
            historyMessages=ArrayList<ChatItem>()
            for (i in 0 until cachedChatItems.size) {
                if(cachedChatItems[i].sendTime >= historyTime) {
                    historyMessages.add(cachedChatItems[i])
                }
            }
        }

        Logger.log("test_progress", "loadHistory: " + historyMessages.size)
        if (historyMessages != null) {
            if (historyMessages.isNotEmpty()) {
                view.showChatList(historyMessages)
            } else {
                view.showEmpty()
            }
        }
        // A reload clears chat id and oldestMsgId after the cache is shown, so the next reply goes
        // through the first-load path.
        if (reload) {
            currentChatId = 0
            oldestMsgId = 0L
        }
        // The free count is maxCount minus the number of times authorId appears in fe_data; e.g.
        // maxCount 3 with one entry gives 2. With no chat info, the previous count is kept.
        if (feData != null) {
            Logger.log("---", "authorId=$authorId")
            if(feData.fe_data==null){
                remainingFreeMsgs = CommonConfig.instance.maxCount
            }
            else if(!feData.fe_data.contains(authorId)){
                remainingFreeMsgs = CommonConfig.instance.maxCount
            }
            else{
                val time1 = CommonConfig.instance.maxCount
                val count = feData.fe_data.count { it == authorId }
                remainingFreeMsgs = time1 - count
            }
        }
        Logger.log(logTag, "loadHistory1: hasFreeTime" + remainingFreeMsgs)
        // Clears paused before scheduling, so polling starts again after pause or suspendHistory.
        paused = false
        scheduleHistoryLoad()
        refreshMessages()

    }

    /**
     * The result reaches cb through the lottery consumers on the main thread.
     */
    override fun acceptVideoCall(callTime: Long, cVCMReq: String, cb: (Boolean) -> Unit) {
        ApiService.getApi()
            .lotteryChooseResult(authorId, callTime, "accept", cVCMReq)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                LotteryAcceptConsumer(cb),
                LotteryFailureConsumer(cb)
            )
    }

    override fun getGirls(): ArrayList<Girl> {
        return girls
    }

    override fun saveGirlId(girlId: String) {
        CommonConfig.instance.addGirlId(girlId)
    }

    override fun getVideoCall(): VideoCallBean? {
        return currentVideoCall
    }

    /**
     * Requires quotaUsed to cover coins times count; for example, 50 coins times 3 needs 150. The
     * gift is shown with fromId "-1" and its coins deducted only once the server accepts it (a
     * refused one, 402, is not shown), and the call is accepted only when needTime is set.
     */
    override fun sendGiftInCall(gift: GiftModel, count:Int, callTime: Long, needTime:Boolean, cVCMReq2:String, cb: (Boolean) -> Unit): Boolean {
        val totalCoins = gift.coins * count
        if (CommonConfig.instance.quotaUsed < totalCoins) {
            ToastUtil.showShort("No coins")
            view.showNoCoins()
            return false
        }
        val chatItem = ChatItem()
        chatItem.fromId = "-1"
        chatItem.msgType = "gift"
        chatItem.sendTime = System.currentTimeMillis()
        // The count is set on the gift before it is serialized, so the sent JSON carries it.
        gift.giftNum = count
        chatItem.content = CommonConfig.instance.gson?.toJson(gift)
        ApiService.sendChatMessage(chatItem.content.orEmpty(), chatItem.msgType, authorId, true)
            .subscribe({ response: SendModel ->
                if (response.code == 0) {
                    val item = response.data
                    CommonConfig.instance.deductCoins(totalCoins)
                    chatItem.id = response.data.id
                    view.addChatItem(chatItem, true)
                    // Broadcasts quotaUsed after the deduction.
                    RxBus.get().post("UPDATE_TASK", CommonConfig.instance.quotaUsed.toString())
                    item.dbAuthorId = authorId
                    ThreadUtils.execute { chatItemDao.insertOrReplace(item) }
                    SpUtils.getInstance(AppConfigKeys.lastMsgIndexSpName)
                        .putLong2(authorId, item.index)
                    setLastChatItem(item)
                    currentChatId = item.chatId
                    CommonConfig.instance.setRetryDelay(currentChatId)
                    // The next time-marker gap is measured from the gift's send time.
                    setLastSendTime(item.sendTime)
                    view.showGift(gift)
                    if(needTime){
                        acceptVideoCall(callTime, cVCMReq2, cb)
                    }
                }
            }, SendGiftErrorConsumer)
        // True means the request was sent, not that the server accepted it.
        return true
    }

    override fun setArea(area: String) {
        this.area = area
    }

    override fun setGenderFilter(filter: String?) {
        matchGenderFilter = filter ?: "unlimited"
    }
    /**
     * Stops matching and cancels any waiting retry timer.
     */
    override fun release() {
        stopMatching()
        matchTimer?.dispose()
    }

    @SuppressLint("CheckResult")
    override fun matchUser() {
        Logger.log("test_progress2","isMatching:"+matching+" hasStopMatched:"+matchStopped)
        Logger.log("test_progress2", Logger.stackTraceOf(Throwable()))
        // Skipped while a request is running, after stopping, or while a retry is counted as
        // pending.
        if (matching) {
            return
        }
        if (matchStopped) {
            return
        }

        if(pendingMatchRequests>=1){
            return
        }
        matching = true
        val observable = ApiService.matchUser(
            matchGenderFilter,
            area
        )
        observable.subscribe(
            { model ->
                pendingMatchRequests--
                if (matchStopped) {
                    matching = false
                    return@subscribe
                }
                if (model.data != null) {
                    val matchUserRespModel = model.data
                    if (matchUserRespModel != null) {
                        if (matchStopped) {
                            matching = false
                            return@subscribe
                        }
                        Logger.log("test_progress", Logger.stackTraceOf(Throwable()))
                        // A match stops further matching, cancels the retry timer and calls
                        // CommonConfig.pause before the view is updated.
                        matchStopped = true
                        matchTimer?.dispose()
                        CommonConfig.instance.pause()

                        view.hideLoading()
                        setCurrentVideoCall(matchUserRespModel)
                        if(matchUserRespModel.remainTimes>0) {
                            view.showRemainTimes(matchUserRespModel.remainTimes)
                        }else{
                            view.showNoTimes()
                        }
                        // A girlId of "-1" shows the limit message and ends without adopting the
                        // match, after the remaining-times view has already been updated and with
                        // matchStopped still set.
                        if (null != matchUserRespModel && "-1"==matchUserRespModel.girlId) {
                            view.showLimit()
                            matching=false
                            return@subscribe
                        }
                        // The matched girl becomes authorId, so later history and send calls
                        // target her.
                        authorId = matchUserRespModel.girlId

                        view.showMatch(matchUserRespModel)

                        saveGirlId(matchUserRespModel.girlId)
                        view.showMatchDetail(matchUserRespModel)
                        ToastUtil.showShort("match:" + matchUserRespModel.nickname)
                        addMatchedGirl(matchUserRespModel)
                        view.onMatched(matchUserRespModel)
                    }
                    matching = false
                } else {
                    // A reply with no data schedules another attempt.
                    matching = false
                    scheduleMatchRetry()
                }
            },
            {
                // A failed request also lowers the counter and schedules a retry.
                pendingMatchRequests--
                matching = false
                scheduleMatchRetry()
            }
        )
    }
    /**
     * Only future scheduling is blocked; a timer that is already waiting still fires once.
     */
    override fun suspendHistory() {
        paused = true
    }

    /**
     * Only sets the flag; requests already in flight check it when their replies arrive.
     */
    override fun stopMatching() {
        matchStopped = true
    }
}
