package com.example.config

import com.example.config.config.AppConfigKeys
import com.example.config.model.AdLoadModel
import com.example.config.model.ChatProducts
import com.example.config.model.ConfigData
import com.example.config.model.gift.GiftModel
import com.example.config.model.CommandModel
import com.example.config.model.CommonResponse
import com.example.config.model.CouponModel
import com.example.config.model.SignModel
import com.example.config.config.ChatTypeKeys
import com.example.config.model.SkuModel
import com.example.config.model.UserStateModel
import com.example.config.model.ConfigModel
import com.example.config.model.FbAdSwitch
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.model.PurchaseRecord
import com.example.config.model.PurchaseRecordDao
import com.example.config.model.RoomStatus
import com.example.config.model.UserChatInfoDao
import com.example.config.model.ChatItem
import com.example.config.model.UserChatInfo
import com.example.config.model.util.GreenDaoManager
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONArray
import java.util.Locale

/**
 * Construction is private; the nested observers reach the shared instance through getInstance().
 */
class CommonConfig private constructor() {

    companion object {
        @get:JvmName("sharedInstance")
        val instance: CommonConfig = CommonConfig()

        fun getInstance(): CommonConfig = instance

        private var launchSource = ""

        /** How the app was opened this time ("PUSH" when from a notification), sent with the launch event. */
        fun getLaunchSource(): String = launchSource

        fun setLaunchSource(source: String) {
            launchSource = source
        }

        fun getLogTag(): String = "CommonConfig"

        private const val AUTHOR_AD_COUNT_KEY = "author_ad_count"
        private const val UNLOCKED_KEY_PREFIX = "unlocked_"
        private const val PHONE_HISTORY_KEY = "phone_history"
    }

    /** The remote config of the last successful fetch; null until then. */
    var configData: ConfigData? = null

    val gson: Gson? = Gson()

    /** Likes on the match cards that also send the "I liked you" message, per day. */
    var pageSize = 3

    /** Screen width in px. */
    val deviceWidth: Int get() = App2.AppContext.getContext().resources.displayMetrics.widthPixels

    /** The guest's name, chosen in the guide or made from the device id. */
    var guestName = ""

    /** Room id of the party room the user is in (its audience list reads it). */
    var multLiveRoomId: String? = null

    /** girl id -> how the user last chose to unlock her (LiveRoomActivity.vipUnlockType / coinUnlockType). */
    val unlockTypes = HashMap<String, Int>()

    fun updateUnlockType(girlId: String, type: Int) {
        unlockTypes[girlId] = type
    }

    /** The URL of the user's uploaded avatar (callers know it by this name). */
    var countryCode = ""

    /** Whether the user has paid before; sent with every analytics event. */
    var isChatEnabled = false

    /** The pay channels that the pay screen offers. */
    var pendingList: List<String> = ArrayList()

    /** The pages that the user went through, in order, for reports. */
    val reportIds = ArrayList<String>()

    val giftList: List<GiftModel>?
        get() = configData?.chatGiftList

    val backupGiftList: List<GiftModel>?
        get() = configData?.chatLiveGiftList

    fun appendReportId(id: String) {
        reportIds.add(id)
    }

    fun updatePayUser(payUser: Boolean) {
        isChatEnabled = payUser
    }

    /** The daily count after which the stored day counter starts over. */
    fun getCnt10(): Int = 10

    /** The area the user chose for the girl lists (the area chooser stores it here). */
    var userId = ""

    /** The titles of the meet screen's first tabs, for its page reports. */
    val favorites: List<String> = listOf("Hot", "ILike")

    /** While a call notification shows, cards offer the plain video call. */
    var isNotifying = false

    /** Whether the last girl list came back empty. */
    private var girlListEmpty = false

    fun setGirlListEmpty(empty: Boolean) {
        girlListEmpty = empty
    }

    fun isGirlListEmpty(): Boolean = girlListEmpty

    /** A tap on a girl's card opens her profile (config clickToProfileInShow) instead of her videos. */
    fun isShowAuthorDetail(): Boolean = configData?.clickToProfileInShow ?: false

    /** The top padding of full-screen tab pages: the status bar height. */
    fun getPageSize2(): Int = statusBarHeight

    /** True once the remote config has been fetched. */
    fun isReady(): Boolean = configData != null

    /**
     * Fetches the remote config and keeps it, announcing an app update when the config asks for
     * one; the push token is refreshed on the server at the same time.
     */
    fun fetchRemoteConfig() {
        ThreadUtils.execute(FetchInstanceIdTask)
        ApiService.getConfig()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { model ->
                configData = model.data
                if (model.data.needUpdate) ThreadUtils.post(UpdatePackageNotifier(model))
                startup()
            }, LoggingErrorConsumer)
    }

    private var statusBarHeight = 0

    /** Height of the status bar or the display cutout, read by the landing screen for full-screen pages. */
    fun getStatusBarHeight(): Int = statusBarHeight

    fun setStatusBarHeight(height: Int) {
        statusBarHeight = height
    }

    /** The terms page that the guide links to. */
    fun getTermsUrl(): String = configData?.terms ?: ""

    private var gender = ""

    fun saveGender(gender: String) {
        this.gender = gender
    }

    /** The gender set in this run, else the one the guide stored (a later start). */
    fun getGender(): String = gender.ifEmpty { SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.GENDER_KEY, "").orEmpty() }


    /** The rank periods the server offers ("dailyRank", "weeklyRank", "allRank"); empty keeps the pages' defaults. */
    fun getRankTypes(): List<String> = configData?.rankTabTypeList ?: emptyList()

    fun getOptions(): List<String> = getRankTypes()

    private var adLoadModel: AdLoadModel? = null
    private var adRefreshing = false

    /** Keeps the native ad load of a page (null when that page is gone); its ads stay valid while it loads. */
    fun setAdLoadModel(model: AdLoadModel?) {
        adLoadModel = model
        adRefreshing = model != null
    }

    fun setRefreshing(refreshing: Boolean) {
        adRefreshing = refreshing
    }

    /** True while the kept ad load is valid, so a page may show its cached ad. */
    fun isTimerRunning(): Boolean = adRefreshing

    /** The next loaded native ad of [page], or null when no ad of that page is kept. */
    fun nextNativeAd2(page: String): NativeAd? {
        val model = adLoadModel ?: return null
        if (model.adPage != page) return null
        return model.adModel?.adsManager?.nextNativeAd()
    }

    /** Which views of a native ad take clicks: "b" the button, "bt" and the title, "bti" and the icon, "all". */
    fun getAdClickable(): String = "b"

    /** Local descriptions of the engine's error codes, shown next to the code in logs. */
    val codeMap: MutableMap<Int, String> = HashMap()

    /** The app-wide handler of the engine's room events; the screens' handlers hand events on to it. */
    val zegoHandler: ZegoEventHandler? = ZegoEventHandler()

    /** The user's own room (the device id once logged in, unless a screen names another). */
    var currentRoomId = ""

    /** The room of the last CONNECTED state, and the other room joined besides the user's own. */
    var source = ""

    /** The stream of the call on screen; a crash report names it. */
    var streamId = ""
    var roomId = ""

    /** True while the user's own room is connected, so the user can publish. */
    var publishStatus = false

    /** Engine error codes after which the network tip shows, and those logged as a failed task. */
    val blockedIds: MutableSet<Int> = HashSet()
    val couponShownIds: MutableSet<Int> = HashSet()

    private var zegoLoggedIn = false

    /** Puts [handler] behind the engine's forwarder, which relays every event to it. */
    fun setZegoEventHandler(handler: IZegoEventHandler?) {
        ZegoEngineHolder.getEngineOrInit()?.setEventHandler(ZegoEngineHolder.getEventHelper())
        ZegoEngineHolder.getEventHelper().setDelegate(handler)
    }

    /** A closing screen's [handler] gives the engine's events back to the app's handler, unless a newer screen holds them. */
    fun releaseZegoEventHandler(handler: IZegoEventHandler?) {
        if (ZegoEngineHolder.getEventHelper().getDelegate() === handler) setZegoEventHandler(zegoHandler)
    }

    fun isZegoLoggedIn(): Boolean = zegoLoggedIn

    fun resetZegoLogin() {
        zegoLoggedIn = false
    }

    /** Logs the user into the own room (named by currentRoomId, else the device id). */
    fun loginZegoRoom() {
        val engine = ZegoEngineHolder.getEngineOrInit() ?: return
        val room = currentRoomId.ifEmpty { DeviceId.deviceId }
        currentRoomId = room
        engine.loginRoom(room, ZegoUser(DeviceId.deviceId))
        zegoLoggedIn = true
    }

    /** Leaves the user's own room. */
    fun logoutRoom() {
        val room = currentRoomId.ifEmpty { DeviceId.deviceId }
        ZegoEngineHolder.getEngineOrInit()?.logoutRoom(room)
        zegoLoggedIn = false
        publishStatus = false
    }

    /**
     * A custom command that the server sent through the engine's room (JSON of a CommandModel):
     * a new message fetches the conversations and hands the unread ones to the notifier's banners
     * (and unread counts), a like loads the likes-me list and hands it on with them, a call offer
     * shows the incoming call.
     */
    fun handleCommand(command: String?) {
        val model = try {
            gson?.fromJson(command, CommandModel::class.java)
        } catch (e: Exception) {
            Logger.error(getLogTag(), "bad command: $command", e)
            null
        } ?: return
        Logger.log(getLogTag(), "command ${model.type}")
        when (model.type) {
            "message" -> ApiService.getApi().getMsgList(0).subscribeOn(Schedulers.io()).subscribe(Consumer { list ->
                val unread = ArrayList(list.itemList.filter { it.unreadNum > 0 })
                com.example.other.CallNotifier.handleNewMessages(unread, ArrayList(), null, unread.sumOf { it.unreadNum })
            }, LoggingErrorConsumer)
            "likeMe" -> {
                io.reactivex.Observable.zip(ApiService.getApi().getMsgList(0), ApiService.getApi().getLikeMeList(),
                    io.reactivex.functions.BiFunction { list: com.example.config.model.MsgList, likes: GirlList -> list to likes })
                    .subscribeOn(Schedulers.io()).subscribe(Consumer { (list, likes) ->
                        val unread = ArrayList(list.itemList.filter { it.unreadNum > 0 })
                        com.example.other.CallNotifier.handleNewMessages(unread, ArrayList(likes.itemList.orEmpty()), null, unread.sumOf { it.unreadNum })
                        RxBus.get().post("UPDATE_LIKEME_LIST", likes)
                    }, LoggingErrorConsumer)
            }
            "videoCall" -> loadVideoCall(model)
            "hotGirl" -> ApiService.fetchHotGirls(HotGirlObserver())
        }
    }

    /** The server's token from the remote config: the phone region for login checks and the key of a prefilled phone. */
    val token: String
        get() = configData?.tk ?: ""

    /**
     * Values handed to pages under the upper-cased [token], e.g. the phone prefix to prefill: the
     * dial prefix of each country ("US" to "+1"), from assets/country_dail_code.json.
     */
    val pageParams: MutableMap<String, Any?> by lazy {
        val map = LinkedHashMap<String, Any?>()
        try {
            val rows = JSONArray(CountryCodeLoader.readDialCodeJson(App2.AppContext.getContext()))
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                map[row.getString("code").uppercase(Locale.ROOT)] = row.getString("dialCode")
            }
        } catch (e: Exception) {
            Logger.error(getLogTag(), "country dial codes", e)
        }
        map
    }

    /** What the phone inputs offer while typing: the number this device logged in with and the numbers bound before. */
    fun getHistoryIds(): List<String> {
        val login = SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getPhoneKey(), "").orEmpty()
        val bound = SpUtils.getInstances().getString(PHONE_HISTORY_KEY, "").orEmpty()
        return (listOf(login) + bound.split(",")).filter { it.isNotBlank() }
    }

    /** Remembers a number the server bound. */
    fun addHistoryId(phone: String) {
        val bound = SpUtils.getInstances().getString(PHONE_HISTORY_KEY, "").orEmpty()
            .split(",").filter { it.isNotBlank() && it != phone }
        SpUtils.getInstances().putString2(PHONE_HISTORY_KEY, (bound + phone).joinToString(","))
    }

    /** The VIP and coin products that the server offers in chat. */
    var chatProducts: ChatProducts? = null

    /** How long fetched products stay valid before they are fetched again. */
    fun getProductsCacheSeconds(): Long = 3600

    /** Tells the pay screens that the products and SKU lists changed, so they rebuild their lists. */
    fun onChatProductsLoaded(products: ChatProducts, fromCache: Boolean) {
        selectedSku = (products.coins.orEmpty() + products.vip.orEmpty())
            .firstOrNull { it.ifSpecial && it.expireTime > System.currentTimeMillis() }
        RxBus.get().post(BusAction.SPECIAL_UPDATE, if (fromCache) "cache" else "server")
        selectedSku?.let { RxBus.get().post(BusAction.NEW_EXPIRE_TIME, it.expireTime.toString()) }
    }


    // ---- Coins, VIP, coupons and the store (kept as the server last told them) ----

    /** The user's coin balance. */
    @get:JvmName("quotaUsedValue")
    var quotaUsed = 0

    fun getQuotaUsed(): Int = quotaUsed

    /** When VIP ends (epoch ms); 0 when the user was never VIP. */
    var vipEndTime = 0L

    @get:JvmName("vipActive")
    val isVipActive: Boolean
        get() = vipEndTime > System.currentTimeMillis()

    fun isVipActive(): Boolean = vipEndTime > System.currentTimeMillis()

    /** The user's coupons. */
    val coupons = ArrayList<CouponModel>()

    val couponList: List<CouponModel>
        get() = coupons

    /** The coupon chosen last, per pay type (its id). */
    val giftCounts: MutableMap<String?, Int> = HashMap()

    /** The special SKU of the limited offer, when the store has one on sale. */
    var selectedSku: SkuModel? = null

    /** The height of the limited offer popup. */
    var popupHeight = android.view.ViewGroup.LayoutParams.WRAP_CONTENT

    /** The check-in days as last fetched. */
    var signModel: SignModel? = null

    // ---- Home screen: its tabs, tip bar and start popups ----

    /** The home tabs in the server's order (e.g. "Call", "Meet", "Message", "Profile"); null until the config arrives. */
    fun getFromMoudules(): List<String>? = configData?.indexTabList

    /** The server asks for the check-in popup at start (it does while today's check-in is open). */
    fun canShowSignIn(): Boolean = configData?.showSignWindow == true

    /** The tip bar ("Join Party" / "Online Match") shows while the server's switch is on. */
    fun canSwitchVideo(): Boolean = configData?.switchOn == true

    /** Seconds between two offers of the girl guide to a female user. */
    fun getShowGuide(): Int = configData?.femaleShowVerifySec ?: 3600

    private var partySideBtnType = ChatTypeKeys.videoChat

    /** What the home tip bar opens: ChatTypeKeys.party (the party list) or the online match. */
    fun getPartySideBtnType(): String = partySideBtnType

    fun setPartySideBtnType(type: String) {
        partySideBtnType = type
    }

    /** The home tab shown now (its position). */
    private var currentPage = 0

    fun setCurrentPage(position: Int) {
        currentPage = position
    }

    private var fromNotification = false

    /** Whether this start came from a notification tap. */
    fun isFromWeb(): Boolean = fromNotification

    fun setFromNotification() {
        fromNotification = true
    }

    val ratePackageName: String?
        get() = configData?.rateButtonBundleId

    val rateEnabled: Boolean
        get() = configData?.rateButtonShow == true

    val checkInEnabled: Boolean
        get() = configData?.showSignEntrance == true

    val luckyGameEnabled: Boolean
        get() = configData?.duoBaoEnable == true

    /** The coins a free task gives. */
    val freeCoins: Int
        get() = configData?.freeCoins ?: 0

    var subscriptionDisabled = false

    val screenWidth: Int
        get() = SystemUtil.getScreenWidth(App2.AppContext.getContext())

    private var payChannel = ""
    private var goodsId = ""

    fun setPayChannel(channel: String) {
        payChannel = channel
    }

    fun setGoodsId(id: String) {
        goodsId = id
    }

    /** Whether the device is online, so a buy sheet can reach the store. */
    fun isCnt(): Boolean {
        val cm = App2.AppContext.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
            as? android.net.ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** Sends the user's feedback on a failed payment of the SKU being bought. */
    fun sendFailedFeedback(code: String) {
        ApiService.payFeedback(code, goodsId, payChannel)
    }

    /** Fetches the products on sale and the user's coins, VIP and coupons. */
    fun startup() {
        ApiService.getApi().getProducts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ChatProductsObserver())
        refreshUserState()
    }

    /** The user's coins, VIP and coupons as the server holds them (after a charge it made itself too). */
    fun refreshUserState() {
        ApiService.getApi().getUserState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response -> response.data?.let { applyUserState(it) } }, LoggingErrorConsumer)
    }

    /** Credits the reward of the free task [taskId] on the server; the store then drops the task. */
    fun addCoins(coins: Int, taskId: Int) {
        ApiService.getApi().addTaskCoins(coins, taskId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                val state = response.data
                if (response.code == 0 && state != null) {
                    applyUserState(state)
                    RxBus.get().post(BusAction.SHOW_SUCCESS, coins.toString())
                } else {
                    ToastUtil.showShort(response.getMsg() ?: "Failed")
                }
            }, LoggingErrorConsumer)
    }

    /** Takes the server's coins, VIP end and coupons, and tells the screens. */
    fun applyUserState(state: UserStateModel) {
        quotaUsed = state.coins
        vipEndTime = state.vipEndTime
        coupons.clear()
        state.coupons?.let { coupons.addAll(it) }
        state.payTypes?.let { pendingList = it }
        RxBus.get().post(BusAction.UPDATE_TASK, quotaUsed.toString())
        RxBus.get().post(BusAction.UPDATE_COUPON_COUNT, coupons.size.toString())
    }

    // ---- The call screen and the incoming-call notifier ----

    /** Girls (author ids) whose calls open without the connect ring, from the config's chat list. */
    val whitelist: List<String>?
        get() = configData?.chatListWhenVideoCall

    /** Chat ids, call modes and girls for which the call shows the read-only (paid) input. */
    var fakeEditIds: List<String>? = null
    var fakeEditWords: List<String>? = null
    var fakeChatModes: List<String>? = null
    var autoPlayGirlIds: List<String>? = null
    var cannotInputTypes: List<String>? = null

    /** Quick replies of the call chat. */
    val chatIds: List<String>
        get() = configData?.activeChatMsgList ?: emptyList()

    fun getFakeInputModes(): List<String>? = fakeChatModes

    fun getChatEnableModes(): List<String> = listOf("real", "chatGirl")

    fun getAutoPlay(): Int = if (autoPlayGirlIds.isNullOrEmpty()) 0 else 1

    /** Zego error codes that end a call with the config's callFailedDesc. */
    val callFailedCodes: List<Int> = listOf(1002001, 1002030, 1002099)

    /** Seconds after which an unanswered call hangs up. */
    val autoHangUpSeconds: Int
        get() = configData?.videoCallLimitSeconds?.takeIf { it > 0 } ?: 60

    var roomIndex = 0
    var productCode: String? = null
    var payId: String? = null

    /** Coins of one WhatsApp unlock. */
    val unlockCount: Int
        get() = getCoinsPerWhatsapp()


    fun getDefaultPrice(): Int = getDefaultCoinsPerMin()

    fun getGiftModels(): List<GiftModel>? = giftList

    /** The price of the paid step [page] ("coinsPerVideoCall", "coinsPerWhatsapp", "coinsPerChat"); 0: none. */
    fun priceOf(page: String): Int = when (page) {
        "coinsPerVideoCall" -> getDefaultCoinsPerMin()
        "coinsPerWhatsapp" -> getCoinsPerWhatsapp()
        "unlockAuthor" -> getCoinsPerUnlockAuthor()
        "coinsPerSpin" -> getSpinCost()
        "coinsPerChat" -> getCoinsPerMessage()
        "coinsPerUnlockPhoto" -> unlockPhotoCost
        else -> 0
    }

    /** Coins of one spin once the free spins are used up (config girlsChangeCost). */
    fun getSpinCost(): Int = configData?.girlsChangeCost ?: 0

    /** Takes the price of [page] on the server. */
    fun deductForPage(page: String) {
        consumeCoinsWithReason(priceOf(page), page, "", page, payId)
    }

    fun canAfford(page: String): Boolean = isVipActive() || quotaUsed >= priceOf(page)

    /** Takes the price of [page] for girl [authorId] on the server. */
    fun deductForPageWithAuthor(page: String, authorId: String) {
        consumeCoinsWithReason(priceOf(page), page, authorId, page, payId)
    }

    /** Takes [coins] on the server for [reason]; the balance follows the server, a refusal posts COIN_OUT_POP. */
    fun consumeCoinsWithReason(coins: Int, page: String, authorId: String, reason: String, payId: String?) {
        ApiService.getApi().consumeCoins(coins, page, authorId, reason, payId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                response.data?.let { quotaUsed = it }
                RxBus.get().post(BusAction.UPDATE_TASK, quotaUsed.toString())
                if (response.code != 0) RxBus.get().post("COIN_OUT_POP", reason)
            }, LoggingErrorConsumer)
    }

    /** The server took [coins] (a gift): the shown balance follows. */
    fun deductCoins(coins: Int) {
        quotaUsed = maxOf(0, quotaUsed - coins)
        RxBus.get().post(BusAction.UPDATE_TASK, quotaUsed.toString())
    }

    // Call state
    var isConnected = false
    var isRead = false
    var authorId: String? = null
    var blurAuthorId: String? = null
    var isVideoPlaying = false
    var currentStreamId: String? = null
    private var currentGirlId = ""
    private var girlIdForCall = ""
    private var callId = ""
    private var inCall = false
    private var callingState = 0
    private var canShowCallPop = true
    private var scene = "default"
    private var showAppMsg = true
    private var nickname = ""
    private var callCount = 0
    private val calledGirlIds = HashSet<String>()

    fun setCurrentGirlId(id: String?) {
        currentGirlId = id ?: ""
    }

    fun setGirlIdForCall(id: String?) {
        girlIdForCall = id ?: ""
    }

    fun setCallId(id: String) {
        callId = id
    }

    fun setCurrentCallId(id: String) {
        callId = id
    }

    fun setCurrentAuthorId(id: String?) {
        authorId = id
    }

    fun setCurrentCallAuthorId(id: String?) {
        girlIdForCall = id ?: ""
    }

    fun updateAuthorId(id: String?) {
        authorId = id
    }

    fun setInCall(value: Boolean) {
        inCall = value
    }

    fun setCallingState(state: Int) {
        callingState = state
    }

    fun setCanShowCallPop(value: Boolean) {
        canShowCallPop = value
    }

    fun setScene(value: String) {
        scene = value
    }

    fun setShowAppMsg(value: Boolean) {
        showAppMsg = value
    }

    fun setNickname(value: String) {
        nickname = value
    }

    /** A call started with [authorId] on [page]: counted for getCallCount. */
    fun recordCallStart(authorId: String, page: String) {
        callCount++
        this.authorId = authorId
    }

    fun getCallCount(): Int = callCount

    /** The girl of the running call: calls from her are not offered again while it lasts. */
    fun getLastMessage(): String = if (inCall) currentGirlId else ""

    fun isActive(): Boolean = App2.AppContext.isForeground()

    fun isPremium(): Boolean = isVipActive()

    /** True when [girl] already called in this run of the app; the first ask records her. */
    /** The girl of an online match is counted as called. */
    fun addGirlId(girlId: String?) {
        if (girlId != null) calledGirlIds.add(girlId)
    }

    /** True while the stream of an online match plays. */
    var isOnline = false

    /** A match was found: the user is in a call until [resetCallState]. */
    fun pause() = setInCall(true)

    fun hasGirlId(girl: Girl): Boolean = !calledGirlIds.add(girl.authorId ?: girl.udid ?: "")

    fun getCallDelaySeconds(): Int = configData?.delayVideoCallCoinsSeconds ?: 0

    fun getDialogWidth(): Int = screenWidth - SystemUtil.dp2px(32f)

    /** The chat id of the conversation on screen, -1 when none. */
    private var lastPosition = -1

    fun getLastPosition(): Int = lastPosition

    fun resetCallState() {
        isConnected = false
        inCall = false
        callingState = 0
        currentGirlId = ""
        girlIdForCall = ""
        callId = ""
        isRead = false
    }

    // ---- Chat of the call screen (ChatPresenter) ----

    /** The chat bookkeeping loaded this run; null until [userChatInfo] is first read. */
    var chatInfo: UserChatInfo? = null

    /** The stored chat bookkeeping (row 1 of USER_CHAT_INFO), made on first use. */
    val userChatInfo: UserChatInfo
        get() {
            chatInfo?.let { return it }
            val dao = UserChatInfoDaoProvider.invoke()
            val info = dao.load(1L) ?: UserChatInfo(1L, ArrayList()).also { dao.insertOrReplace(it) }
            chatInfo = info
            return info
        }

    fun saveChatInfo() {
        chatInfo?.let { UserChatInfoDaoProvider.invoke().insertOrReplace(it) }
    }

    /** Seconds between two polls of the open conversation. */
    val pendingCount: Int
        get() = configData?.pullMsgDetailInterval?.takeIf { it > 0 } ?: 5

    /** Seconds before an online match that found no girl asks again. */
    val pullMatchInterval: Int
        get() = configData?.pullMatchInterval?.takeIf { it > 0 } ?: 3

    /** How far back (minutes) the history counts the messages sent. */
    val lookbackMinutes: Int
        get() = configData?.messageLoadMinutes?.takeIf { it > 0 } ?: 60

    /** Free messages of a conversation. */
    val maxCount: Int
        get() = configData?.availableNum ?: 0

    var quotaLimit = Int.MAX_VALUE

    /** The chat on screen: banners of its messages reload it instead (see getLastPosition). */
    fun setRetryDelay(chatId: Int) {
        lastPosition = chatId
    }

    private val userStates = HashMap<String, Int?>()
    private val blockedUsers = HashSet<String>()

    fun setUserState(id: String?, state: Int?) {
        if (id != null) userStates[id] = state
    }

    fun blockUser(id: String) {
        blockedUsers.add(id)
    }

    /** The chat list shows [item] as its conversation's last message. */
    fun updateMsgItem(item: ChatItem?) {
        if (item != null) RxBus.get().post("UPDATE_MSG_LIST_ITEM", item)
    }

    /** A new message in chat [chatId] with [authorId], which is not on screen: the chat list refreshes. */
    fun updateChatItem(authorId: String?, chatId: Int?) {
        RxBus.get().post("REFRESH_MSG_LIST", authorId.orEmpty())
    }

    /** A message sent in chat [chatId] with [authorId]: the server took its price with it (chat/send); the balance follows. */
    fun consumeForMessage(chatId: Int, authorId: String) {
        refreshUserState()
    }

    private object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // No-op: intentionally empty consumer
        }
    }

    private object UserChatInfoDaoProvider : Function0<UserChatInfoDao> {
        override fun invoke(): UserChatInfoDao {
            val daoSession = GreenDaoManager.getInstance().getmDaoSession()
            return daoSession.userChatInfoDao
        }
    }

    private object PrintStackTraceConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    private class HotGirlObserver : Observer<GirlList> {
        override fun onComplete() = Unit

        override fun onSubscribe(d: Disposable) = Unit

        /**
         * Each hot-girl list is posted on the "SHOW_HOT_GIRL" bus tag, and only subscribers
         * registered for that tag receive it.
         */
        override fun onNext(t: GirlList) {
            RxBus.get().post("SHOW_HOT_GIRL", t)
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }
    }

    private class AdsLoaderListener : NativeAdsManager.Listener {
        override fun onAdError(error: AdError?) {
            // A null AdError still builds a message, which reads "AdError null,null".
            val message = StringBuilder()
                .append("AdError ")
                .append(error?.errorCode)
                .append(',')
                .append(error?.errorMessage)
                .toString()
            ToastUtil.showIfDebug(message)
        }

        override fun onAdsLoaded() {
            ToastUtil.showIfDebug("ads loaded")
        }
    }

    /**
     * Any exception thrown while starting the instance ID request is printed and not propagated.
     */
    private object FetchInstanceIdTask : Runnable {
        override fun run() {
            try {
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(InstanceIdCompleteListener)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        private object InstanceIdCompleteListener : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // On failure the stored push token is left unchanged and only the log and debug
                // toast report it.
                if (!task.isSuccessful) {
                    Logger.error(CommonConfig.getLogTag(), "getInstanceId failed", task.exception)
                    ThreadUtils.execute(GpServicesFailureLogger(task))
                    return
                }
                val result = task.result
                val token = result?.token
                // A missing or blank token is neither stored nor sent to the server.
                if (token.isNullOrBlank()) {
                    return
                }
                // The token is saved before the refresh call, so it stays stored even when the
                // request fails, whose errors are swallowed.
                SpUtils.getInstances()
                    .putString2(AppConfigKeys.ApiConfig.pushTokenKey(), token)
                // The request runs on the io scheduler and the response is logged on the main
                // thread.
                ApiService.getApi().refreshToken(token, DeviceId.deviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(TokenResponseConsumer, EmptyErrorConsumer)
            }

            private class GpServicesFailureLogger(
                private val task: Task<InstanceIdResult>
            ) : Runnable {
                override fun run() {
                    ToastUtil.showIfDebug("Failed GP services:${task.exception}")
                }
            }

            private object TokenResponseConsumer : Consumer<CommonResponse> {
                override fun accept(response: CommonResponse) {
                    Logger.log("token", "${response.getMsg()}")
                }
            }

            private object EmptyErrorConsumer : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    // No-op
                }
            }
        }
    }

    private object NoOpUnitConsumer : Consumer<Unit> {
        override fun accept(unit: Unit) {
        }
    }

    private object NoOpUnitErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
        }
    }

    private class UpdatePackageNotifier(private val model: ConfigModel) : Runnable {
        override fun run() {
            RxBus.get().post("UPDATE_PACKAGE", model.data.redirection.bundleId)
        }
    }

    private object LoggingErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    /** The Zego app id and app sign the call engine is made with. */
    var filterRegionInfo: Long = 0L
    var userId3: String? = null

    /** The last stream quality the call reported (ZegoStreamQualityLevel). */
    private var qualityLevel: Any? = null

    fun setQualityLevel(level: Any?) {
        qualityLevel = level
    }

    /** Requests whose failures are logged by their place. */
    enum class LogUrl { URL13 }

    /** Logs a failed request of [url]. */
    fun onUrlError(url: LogUrl, error: Throwable) {
        Logger.error(getLogTag(), "request ${url.name} failed", error)
    }

    /** The server offers a call from the girl of [command]: her profile is fetched and her call shown. */
    fun loadVideoCall(command: CommandModel?) {
        val id = command?.data?.anotherId ?: return
        ApiService.getApi().getAuthorDetail(id, null)
            .map { it.data ?: throw IllegalStateException(it.getMsg() ?: "no girl $id") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ShowGirlConsumer(command), ShowGirlErrorConsumer)
    }

    /** The server put a special offer up: products and the user's state are fetched again. */
    fun onAddSpecial() {
        startup()
    }

    /** How many likes-me entries are new (the chat tab's badge). */
    var unreadCount = 0

    /** The chat list shows its ad banner once the stored ad count passes this. */
    fun getChatAdThreshold(): Int = configData?.countForAd ?: 0

    /** Fetches the room status and posts its meet tabs and side button type on the bus. */
    fun loadRoomStatus() {
        ApiService.getApi().roomStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                val status = response.data ?: return@Consumer
                status.meetTabList?.let { RxBus.get().post("REFRESH_LIVE_TAB", ArrayList(it)) }
                status.sideBtnType?.let { RxBus.get().post("UPDATE_SIDE_BTN_TYPE", it) }
            }, LoggingErrorConsumer)
    }

    /** Fetches the girls who liked the user; [LikeMeListObserver] posts them on the bus. */
    fun loadLikeMeList() {
        ApiService.getApi().getLikeMeList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LikeMeListObserver())
    }

    private class LikeMeListObserver : Observer<GirlList> {
        override fun onComplete() = Unit

        override fun onSubscribe(d: Disposable) = Unit

        override fun onNext(t: GirlList) {
            RxBus.get().post("UPDATE_LIKEME_LIST", t)
        }

        override fun onError(e: Throwable) {
            // Errors go out on a separate tag with a placeholder payload, so listeners should only
            // react to the tag.
            RxBus.get().post("UPDATE_LIKEME_LIST_ERROR", "s")
        }
    }

    private class ChatProductsObserver : Observer<ChatProducts> {
        override fun onNext(t: ChatProducts) {
            // The state resets to 0 and the expiry is now plus the cache seconds in ms; a 3600 s
            // cache at now = 1,000,000 ms gives 4,600,000.
            SpUtils.getInstances().putInt2(AppConfigKeys.productsStateKey(), 0)
            SpUtils.getInstances().putLong2(
                AppConfigKeys.productsExpireTimeKey(),
                System.currentTimeMillis() + CommonConfig.getInstance().getProductsCacheSeconds() * 1000
            )
            CommonConfig.getInstance().chatProducts = t
            // A null or empty list leaves the previously persisted SKUs in place.
            if (!t.vip.isNullOrEmpty()) {
                SpUtils.getInstances().putList(AppConfigKeys.vipSkusKey(), t.vip)
            }
            if (!t.coins.isNullOrEmpty()) {
                SpUtils.getInstances().putList(AppConfigKeys.coinSkusKey(), t.coins)
            }
            BillingRepository.SkuCatalog.instance.vipList = ArrayList(t.vip)
            BillingRepository.SkuCatalog.instance.coinList = ArrayList(t.coins)
            // This is called last, so listeners see the in-memory products and both SKU stores
            // already updated.
            CommonConfig.getInstance().onChatProductsLoaded(t, false)
        }

        override fun onComplete() = Unit

        /**
         * Errors are ignored, so the earlier cache and expiry remain.
         */
        override fun onError(e: Throwable) = Unit

        override fun onSubscribe(d: Disposable) = Unit
    }

    private class ShowGirlConsumer(private val command: CommandModel?) : Consumer<Girl> {
        override fun accept(girl: Girl?) {
            if (girl != null) {
                // A null command or a missing flag means the girl is shown as not free.
                girl.setShowFree(command?.data?.isFree ?: false)
                io.github.prototypez.service.a.b.d(girl)
            }
        }
    }

    private object ShowGirlErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    private class PurchaseRecordUpdater(
        private val record: PurchaseRecord,
        private val daoRef: Ref.ObjectRef<PurchaseRecordDao?>
    ) : (Boolean) -> Unit {
        /**
         * The dao is read from the ref when the task runs, not when it is created; if it is null
         * then, the status changes only in memory.
         */
        override fun invoke(success: Boolean) {
            ThreadUtils.execute(Runnable {
                record.status = 1
                daoRef.element?.update(record)
            })
        }
    }

    private object TracingErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    private object RoomStatusConsumer : Consumer<RoomStatus> {
        override fun accept(status: RoomStatus) {
        }
    }

    // ---- Author page: prices, pay choices, ad counter, unlock records, debug info ----

    /** The per-minute call price shown when a girl has none of her own. */
    fun getDefaultCoinsPerMin(): Int = configData?.coinsPerVideoCall ?: 0

    fun getCoinsPerWhatsapp(): Int = configData?.costConfig?.coinsPerWhatsapp ?: 0

    fun getCoinsPerUnlockAuthor(): Int = configData?.costConfig?.coinsPerUnlockAuthor ?: 0

    /** True while the user holds coins (the coin quota). */
    val isWithinQuota: Boolean
        get() = quotaUsed > 0


    /** True when [payFrom] goes straight to the pay popup, without the VIP-or-coins chooser. */
    fun skipPayTypeChooser(payFrom: String): Boolean = configData?.skipPayChooserList?.contains(payFrom) == true

    /** The scenes ("whatsapp", ...) where a pay choice may be offered. */
    fun getPayChooserScenes(): List<String>? = configData?.payAlertWindowList

    fun getWhatsappPayMode(): Int = configData?.whatsappPayMode ?: 1

    fun getUnlockVideoPayMode(): Int = configData?.unlockVideoPayMode ?: 1

    /** How many times the author page was shown (its ads come every FbAdSwitch.times visits). */
    fun getAuthorAdCount(): Int = SpUtils.getInstances().getInt(AUTHOR_AD_COUNT_KEY, 0)

    fun setAuthorAdCount(count: Int) {
        SpUtils.getInstances().putInt2(AUTHOR_AD_COUNT_KEY, count)
    }

    /** The Facebook ad switch of the author page, when the config has one. */
    fun getFbAdSwitch(): FbAdSwitch? = configData?.fbAdSwitch?.firstOrNull { it.page == null || it.page == "author" }

    fun nextFbAd(): NativeAd? = getFbAdSwitch()?.adsManager?.nextNativeAd()

    /** Which parts of a native ad take clicks: a(ll), b(utton), i(con), t(ext). */
    fun getNativeAdClickArea(): String = getAdClickable()

    /** Remembers that [id] was unlocked with [type] ("coinsPerWhatsapp", ...). */
    fun addUnlockedRecord(type: String, id: String) {
        val key = UNLOCKED_KEY_PREFIX + type
        val ids = SpUtils.getInstances().getString(key, "").orEmpty().split(',').filter { it.isNotEmpty() }.toMutableSet()
        ids.add(id)
        SpUtils.getInstances().putString2(key, ids.joinToString(","))
    }

    /** True when something was unlocked with [type] ("coinsPerChat", ...) on this device. */
    fun isUnlocked(type: String): Boolean =
        !SpUtils.getInstances().getString(UNLOCKED_KEY_PREFIX + type, "").isNullOrEmpty()

    // ---- The conversation screen ----

    /** The conversation open on screen (its chat index), -1 when none. */
    var openChatIndex = -1

    fun setCurrentChatIndex(index: Int) {
        openChatIndex = index
    }

    /** How many times the chat's pay popup was shown in this run. */
    var payPopupShown = 0

    fun getPayPopupCount(): Int = payPopupShown

    /** The quick replies offered above the chat input. */
    fun getChatTips(): List<String> = configData?.activeChatMsgList ?: emptyList()

    /** The free messages of a new conversation with a girl of [type]. */
    fun getFreeChatCount(type: String): Int = configData?.availableNum ?: 0

    /** Coins of one chat message once the free ones are used. */
    fun getCoinsPerMessage(): Int = configData?.costConfig?.coinsPerChat ?: 0

    /** Coins of the chat photo being unlocked (from its message). */
    var unlockPhotoCost = 0

    fun setPhotoCost(coins: Int) {
        unlockPhotoCost = coins
    }

    /** 1 while the girl of the open chat is streaming live. */
    var isStreaming = 0

    private var showDebugInfo = false

    fun isShowDebugInfo(): Boolean = showDebugInfo

    fun setShowDebugInfo(show: Boolean) {
        showDebugInfo = show
    }

}
