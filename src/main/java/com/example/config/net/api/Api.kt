package com.example.config.net.api

import com.example.config.model.ChatProducts
import com.example.config.model.CoinRecord
import com.example.config.App2
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.SystemUtil
import com.example.config.model.ChatItem
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.GirlList
import com.example.config.model.HistoryListModel
import com.example.config.model.MsgList
import com.example.config.model.WhatsAppResponse
import com.example.config.model.translate.TranslateModel
import com.example.config.model.Girl
import com.example.config.model.RelationList
import com.example.config.model.VideoList
import com.example.config.model.ConfigModel
import com.example.config.model.HotGirlModel
import com.example.config.model.liveroom.LiveRecommendList
import com.example.config.model.LoginModel
import com.example.config.model.ProfileModel
import com.example.config.model.RankItem
import com.example.config.model.PayOrderModel
import com.example.config.model.SignInDoneModel
import com.example.config.model.SignModel
import com.example.config.model.VideoCallBean
import com.example.config.model.UserStateModel
import com.example.config.model.RoomStatusData
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The server's endpoints. Every path starts with [PREFIX]: RequestInterceptor signs the requests
 * whose URL contains it (device id, bundle id, locale, ts and checksum). stubs/server answers the
 * same paths.
 */
interface Api {

    companion object {
        const val PREFIX = "buggyjs/"

        /** Setting (SpUtils) of the language messages are translated from; "auto" detects it. */
        const val SOURCE_LANGUAGE_KEY = "translate_source_language"

        /** Setting (SpUtils) of the language messages are translated to; blank: the device's. */
        const val TARGET_LANGUAGE_KEY = "translate_target_language"

        @JvmStatic
        fun sourceLanguage(): String =
            SpUtils.getInstances().getString(SOURCE_LANGUAGE_KEY, "auto").takeUnless { it.isNullOrBlank() } ?: "auto"

        @JvmStatic
        fun targetLanguage(): String =
            SpUtils.getInstances().getString(TARGET_LANGUAGE_KEY, "").takeUnless { it.isNullOrBlank() }
                ?: SystemUtil.getLanguageCode()
    }

    /** The key and text format sent with [translate]. */
    object Translation {
        @JvmStatic
        fun apiKey(): String = App2.AppContext.getContext().getString(R.string.translate_api_key)

        @JvmStatic
        fun format(): String = "text"
    }

    /** Remote config. */
    @GET(PREFIX + "config")
    fun getConfig(): Observable<ConfigModel>

    /** Stores the device's push token. */
    @FormUrlEncoded
    @POST(PREFIX + "push/token")
    fun refreshToken(@Field("token") token: String, @Field("deviceId") deviceId: String): Observable<CommonResponse>

    /** Reports an app start with the stored profile. */
    @FormUrlEncoded
    @POST(PREFIX + "init")
    fun sendInit(
        @Field("firstOpen") firstOpen: Int,
        @Field("openCold") openCold: Int,
        @Field("userName") userName: String?,
        @Field("avatar") avatar: String?,
        @Field("gender") gender: String?
    ): Observable<CommonResponse>

    /** The device's daily check-in state. */
    @GET(PREFIX + "sign/info")
    fun getSignInfo(): Observable<SignModel>

    /** Reports that a push message with [uniqueId] was received or brought the app online. */
    @FormUrlEncoded
    @POST(PREFIX + "push/result")
    fun sendPushResult(@Field("uniqueId") uniqueId: String, @Field("status") status: String): Observable<CommonResponse>

    /** Saves the user's profile. */
    @FormUrlEncoded
    @POST(PREFIX + "profile")
    fun setProfile(
        @Field("avatar") avatar: String,
        @Field("nickname") nickname: String?,
        @Field("gender") gender: String
    ): Observable<CommonResponse>

    /** Phone and password login. */
    @FormUrlEncoded
    @POST(PREFIX + "login")
    fun login(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("token") token: String,
        @Field("isLogin") isLogin: Boolean
    ): Single<LoginModel>

    @FormUrlEncoded
    @POST(PREFIX + "report/image")
    fun reportImageError(
        @Field("type") type: String,
        @Field("authorId") authorId: String,
        @Field("deviceId") deviceId: String,
        @Field("url") url: String,
        @Field("msg") msg: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST(PREFIX + "report/resource")
    fun reportResourceError(
        @Field("type") type: String,
        @Field("resourceId") resourceId: Long,
        @Field("deviceId") deviceId: String,
        @Field("url") url: String,
        @Field("msg") msg: String
    ): Observable<CommonResponse>

    /** Reports a payment page result. */
    @FormUrlEncoded
    @POST(PREFIX + "report/pay")
    fun reportPay(
        @Field("payType") payType: String,
        @Field("id") id: String,
        @Field("skuId") skuId: String
    ): Observable<CommonResponse>

    /** Reports a user (the report dialog). */
    @FormUrlEncoded
    @POST(PREFIX + "report/user")
    fun reportUser(
        @Field("udid") udid: String,
        @Field("reason") reason: String,
        @Field("msg") msg: String?,
        @Field("scene") scene: String
    ): Observable<CommonResponse>

    /** Girls of a recommend tab ([type] hot/new/popular) in [area], [limit] from item [offset]. */
    @GET(PREFIX + "girls")
    fun girlList(
        @Query("type") type: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("area") area: String
    ): Observable<GirlList>

    /** The girls the user likes, with recommended girls beside them. */
    @GET(PREFIX + "girls/like")
    fun likeList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<GirlList>

    /** The areas a user can choose girls from. */
    @GET(PREFIX + "areas")
    fun areaList(): Observable<CommonResponseT<List<String>>>

    /** Multi-user live rooms (parties). */
    @GET(PREFIX + "live/mult")
    fun multLivingList(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<LiveRecommendList>

    /** The user's room status: the meet tabs to show and the home side button's type. */
    @GET(PREFIX + "room/status")
    fun roomStatus(): Observable<CommonResponseT<RoomStatusData>>

    /** Girls for the hot-girls dialog. */
    @GET(PREFIX + "girls/hot")
    fun hotGirls(): Observable<GirlList>

    /** Sends the ids of the hot girls shown; the answer says where to go. */
    @FormUrlEncoded
    @POST(PREFIX + "girls/hot/push")
    fun pushGirlUdids(@Field("udids") udids: String): Observable<CommonResponseT<HotGirlModel>>

    /** Girls for a spin. */
    @GET(PREFIX + "spin/girls")
    fun spinGirls(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<GirlList>
    /** The user's conversations, newest first, 20 a page. */
    @GET(PREFIX + "chat/list")
    fun getMsgList(@Query("page") page: Int): Observable<MsgList>

    /** Messages of the conversation with [authorId] newer than [lastMsgId] (0: the newest page). */
    @GET(PREFIX + "chat/history")
    fun getHistory(
        @Query("offset") offset: Int,
        @Query("size") size: Int,
        @Query("chatId") chatId: Int,
        @Query("lastMsgId") lastMsgId: Long,
        @Query("authorId") authorId: String
    ): Observable<HistoryListModel>

    /** Sends a message (text, image, gift ...) to [authorId]; [reply] asks for her answer. */
    @FormUrlEncoded
    @POST(PREFIX + "chat/send")
    fun sendMessage(
        @Field("content") content: String,
        @Field("msgType") msgType: String,
        @Field("authorId") authorId: String,
        @Field("reply") reply: Boolean
    ): Observable<CommonResponseT<ChatItem>>

    /** Marks the conversation with [authorId] read. */
    @FormUrlEncoded
    @POST(PREFIX + "chat/read")
    fun clearUnread(@Field("authorId") authorId: String): Observable<CommonResponse>

    /** Unlocks a girl's WhatsApp number: data holds the number. */
    @FormUrlEncoded
    @POST(PREFIX + "chat/whatsapp")
    fun getWhatsappInfo(@Field("authorId") authorId: String): Observable<WhatsAppResponse>

    /** Blocks the girl [authorId]: her conversation is no longer listed. */
    @FormUrlEncoded
    @POST(PREFIX + "chat/block")
    fun blockUser(@Field("authorId") authorId: String): Observable<CommonResponse>

    /** The girls the user liked, [size] from [offset]. */
    @GET(PREFIX + "like/list")
    fun getLikeList(@Query("offset") offset: Int, @Query("size") size: Int): Observable<GirlList>

    /** The girls who liked the user. */
    @GET(PREFIX + "like/me")
    fun getLikeMeList(): Observable<GirlList>

    /** Translates each of [q] into [target]. */
    @FormUrlEncoded
    @POST(PREFIX + "translate")
    fun translate(
        @Field("key") key: String,
        @Field("q") q: List<String>,
        @Field("format") format: String,
        @Field("target") target: String
    ): Observable<TranslateModel>
    /** A girl's page (by authorId, or by udid for a chat girl): profile, follow and unlock state, gifts received, live room. */
    @GET(PREFIX + "author/detail")
    fun getAuthorDetail(@Query("authorId") authorId: String?, @Query("udid") udid: String?): Observable<CommonResponseT<Girl>>

    /** A page of a girl's videos, starting after [offset] items. */
    @GET(PREFIX + "author/videos")
    fun getAuthorVideos(
        @Query("authorId") authorId: String,
        @Query("videoId") videoId: String,
        @Query("offset") offset: Int,
        @Query("size") size: Int
    ): Observable<VideoList>

    /** Unlocks a girl's videos: "vip" (free for a VIP user, else coins) or "coins"; data is the coins left. */
    @FormUrlEncoded
    @POST(PREFIX + "author/unlock")
    fun unlockAuthor(@Field("authorId") authorId: String, @Field("payType") payType: String): Observable<CommonResponseT<Int>>

    /** Sends a gift to a girl; data is the coins left. */
    @FormUrlEncoded
    @POST(PREFIX + "author/gift")
    fun sendAuthorGift(
        @Field("authorId") authorId: String,
        @Field("authorType") authorType: String,
        @Field("giftId") giftId: Long
    ): Observable<CommonResponseT<Int>>

    /** The user's relations (the girls they follow), [size] from item [offset]. */
    @GET(PREFIX + "relation/list")
    fun getRelationList(@Query("offset") offset: Int, @Query("size") size: Int): Observable<RelationList>

    /** Ends the relation with a girl. */
    @FormUrlEncoded
    @POST(PREFIX + "relation/remove")
    fun removeRelation(@Field("udid") udid: String): Observable<CommonResponse>
    /** Asks for a call with [girlId]: the call's type, room, prices and free seconds ([isInterrupted]: from the incoming-call popup). */
    @GET(PREFIX + "call/girl")
    fun getVideoCallGirl(@Query("girlId") girlId: String, @Query("isInterrupted") isInterrupted: Boolean): Observable<VideoCallBean>

    /** Takes [coins] for [reason] (one call minute, a WhatsApp unlock ...); data is the balance left. */
    @FormUrlEncoded
    @POST(PREFIX + "call/charge")
    fun consumeCoins(
        @Field("coins") coins: Int,
        @Field("page") page: String,
        @Field("authorId") authorId: String,
        @Field("reason") reason: String,
        @Field("payId") payId: String?
    ): Observable<CommonResponseT<Int>>

    /** Reports how long a free or subscription call ran. */
    @FormUrlEncoded
    @POST(PREFIX + "call/duration")
    fun callDuration(@Field("library") library: String, @Field("authorId") authorId: String, @Field("seconds") seconds: Int): Observable<CommonResponse>

    /** Logs a finished call: its room status and length in ms. */
    @FormUrlEncoded
    @POST(PREFIX + "call/log")
    fun logCallDuration(
        @Field("authorId") authorId: String,
        @Field("callId") callId: String,
        @Field("callType") callType: String,
        @Field("status") status: String,
        @Field("ms") ms: Long
    ): Observable<CommonResponse>

    /** Stores the user's rating of a call. */
    @FormUrlEncoded
    @POST(PREFIX + "call/rating")
    fun submitRating(
        @Field("reportId") reportId: String,
        @Field("rating") rating: Float,
        @Field("rateVal") rateVal: String,
        @Field("description") description: String,
        @Field("callType") callType: String
    ): Observable<CommonResponse>

    /** Turns the blur of the user's camera on or off during a call. */
    @FormUrlEncoded
    @POST(PREFIX + "call/blur")
    fun videoCallblur(@Field("productCode") productCode: String, @Field("payId") payId: String, @Field("action") action: String): Observable<CommonResponseT<Any>>

    /** Claims the free prize [id] of the lottery wheel in call [callId]. */
    @FormUrlEncoded
    @POST(PREFIX + "lottery/claim")
    fun claimPrize(@Field("id") id: Long, @Field("callId") callId: String): Observable<CommonResponse>

    /** Tells the server what the user chose for a lottery prize ("accept"). */
    @FormUrlEncoded
    @POST(PREFIX + "lottery/choose")
    fun lotteryChooseResult(
        @Field("authorId") authorId: String,
        @Field("id") id: Long,
        @Field("result") result: String,
        @Field("callId") callId: String
    ): Observable<CommonResponse>
    /** The user's own profile (name, avatar, gender) as [setProfile] saved it. */
    @GET(PREFIX + "profile")
    fun getProfile(): Observable<CommonResponseT<ProfileModel>>

    /**
     * A ranking, highest first: the users ordered by the coins they received ([source] "received")
     * or sent ("sent") in the period [rankType] ("dailyRank", "weeklyRank", "allRank"); with
     * [authorId], the users who sent most to that girl.
     */
    @GET(PREFIX + "rank")
    fun getRankList(
        @Query("source") source: String,
        @Query("rankType") rankType: String,
        @Query("authorId") authorId: String?
    ): Observable<CommonResponseT<ArrayList<RankItem>>>
    /** The user's coins, VIP end and coupons. */
    @GET(PREFIX + "user/state")
    fun getUserState(): Observable<CommonResponseT<UserStateModel>>

    /** The VIP, subscription and coin SKUs on sale. */
    @GET(PREFIX + "products")
    fun getProducts(): Observable<ChatProducts>

    /** Credits the reward of a free task ([taskId]) once. */
    @FormUrlEncoded
    @POST(PREFIX + "coin/task")
    fun addTaskCoins(@Field("coins") coins: Int, @Field("taskId") taskId: Int): Observable<CommonResponseT<UserStateModel>>

    /** The coin records, newest first. */
    @GET(PREFIX + "coin/log")
    fun getCoinLog(): Observable<CommonResponseT<List<CoinRecord>>>

    /** Today's check-in: the reward is added to the coins. */
    @FormUrlEncoded
    @POST(PREFIX + "sign")
    fun doSign(@FieldMap params: Map<String, String>): Observable<SignInDoneModel>

    /** A pay order for a SKU (productId, authorId, chatId, couponId); answers the pay page URL. */
    @FormUrlEncoded
    @POST(PREFIX + "pay/order")
    fun createPayOrder(@FieldMap params: Map<String, String>): Observable<CommonResponseT<PayOrderModel>>

    /** A Play purchase for the server to check and credit; answers the new state. */
    @FormUrlEncoded
    @POST(PREFIX + "pay/google")
    fun verifyPurchase(
        @Field("goodsId") goodsId: String,
        @Field("purchaseToken") purchaseToken: String,
        @Field("orderId") orderId: String,
        @Field("chatId") chatId: String,
        @Field("authorId") authorId: String,
        @Field("reason") reason: String
    ): Observable<CommonResponseT<UserStateModel>>

    /** The user's feedback on a failed payment, with its error code. */
    @FormUrlEncoded
    @POST(PREFIX + "pay/feedback")
    fun payFeedback(@Field("code") code: String, @Field("goodsId") goodsId: String, @Field("channel") channel: String): Observable<CommonResponse>
    /** Follows (likes) a girl for this device's user. */
    @FormUrlEncoded
    @POST(PREFIX + "follow")
    fun followGirl(@Field("authorId") authorId: String): Observable<CommonResponse>

    /** Takes a follow back. */
    @FormUrlEncoded
    @POST(PREFIX + "unfollow")
    fun unfollowGirl(@Field("authorId") authorId: String): Observable<CommonResponse>

    /** Binds a phone (WhatsApp) number, "+" and digits, to this device's user. */
    @FormUrlEncoded
    @POST(PREFIX + "phone/bind")
    fun bindPhone(@Field("phone") phone: String): Observable<CommonResponse>

    /** A fresh URL for a media [url] whose link expired. */
    @FormUrlEncoded
    @POST(PREFIX + "resource/refresh")
    fun refreshPlayUrl(@Field("deviceId") deviceId: String, @Field("url") url: String): Observable<CommonResponseT<String>>

    /** Enters a live room (by [roomId], else by the streamer's [udid]): the room, streamer and audience. */
    @FormUrlEncoded
    @POST(PREFIX + "live/enter")
    fun enterLive(@Field("udid") udid: String?, @Field("roomId") roomId: Int): Observable<CommonResponseT<com.example.config.model.liveroom.EnterLive>>

    /** Leaves a live room. */
    @FormUrlEncoded
    @POST(PREFIX + "live/leave")
    fun leaveLive(@Field("roomId") roomId: String): Observable<CommonResponse>

    /** A page of a live room's audience; [showType] "buy" gives the paid users. */
    @GET(PREFIX + "live/users")
    fun liveUserList(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("size") size: Int,
        @Query("showType") showType: String?
    ): Observable<com.example.config.model.liveroom.LiveUserList>

    /** A page of the audience of the party room the user is in. */
    @GET(PREFIX + "live/users")
    fun multLiveUserList(@Query("roomId") roomId: String?, @Query("offset") offset: Int, @Query("size") size: Int): Observable<com.example.config.model.liveroom.LiveUserList>

    /** Sends [num] gifts in a live room (to [receiverUdid], else the streamer); code 1 when the coins are too few. */
    @FormUrlEncoded
    @POST(PREFIX + "live/gift")
    fun sendLiveGift(
        @Field("roomId") roomId: String,
        @Field("giftId") giftId: Long,
        @Field("num") num: Int,
        @Field("receiverUdid") receiverUdid: String?
    ): Observable<CommonResponseT<com.google.gson.JsonObject>>

    /** A page of a live room's gifts, newest first. */
    @GET(PREFIX + "live/gifts")
    fun getGiftHistory(@Query("roomId") roomId: String, @Query("offset") offset: Int, @Query("size") size: Int): Observable<com.example.config.model.GiftHistoryModel>

    /** Sends a chat message in a live room. */
    @FormUrlEncoded
    @POST(PREFIX + "live/message")
    fun sendLiveMessage(@Field("roomId") roomId: String, @Field("text") text: String): Observable<CommonResponseT<com.example.config.model.liveroom.LiveMessage>>

    /** The last messages of a live room. */
    @GET(PREFIX + "live/messages")
    fun getLiveMessages(@Query("roomId") roomId: String): Observable<CommonResponseT<ArrayList<com.example.config.model.liveroom.LiveMessage>>>

    /** The girls live in other rooms, and the room to go to when a live ends. */
    @GET(PREFIX + "live/recommend")
    fun getLiveRecommend(@Query("roomId") roomId: String): Observable<CommonResponseT<com.example.config.model.liveroom.LiveRecommend>>

    /** Takes a seat of a party room. */
    @FormUrlEncoded
    @POST(PREFIX + "live/party/join")
    fun joinParty(@Field("roomId") roomId: String, @Field("seat") seat: Int): Observable<CommonResponseT<com.example.config.model.liveroom.JoinPartyResult>>

    /** Asks the streamer for a connection. */
    @FormUrlEncoded
    @POST(PREFIX + "live/conn/try")
    fun tryLiveConn(@Field("roomId") roomId: String): Observable<CommonResponseT<com.example.config.model.liveroom.TryConnResult>>
    /** Girls for the match cards, [limit] from item [offset]. */
    @GET(PREFIX + "match/girls")
    fun huntGirls(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<GirlList>

    /** Likes the girl [authorId] from the match cards. */
    @FormUrlEncoded
    @POST(PREFIX + "match/like")
    fun likeUser(@Field("authorId") authorId: String): Observable<CommonResponse>

    /** An online match: a girl by [genderFilter] ("unlimited", "female", "male") and [area]; girlId "-1" when no match is left. */
    @FormUrlEncoded
    @POST(PREFIX + "match/user")
    fun matchUser(@Field("genderFilter") genderFilter: String, @Field("area") area: String): Observable<CommonResponseT<VideoCallBean>>

    /** Sends a message to [authorId] as a [com.example.config.model.SendModel] (the stored message in data). */
    @FormUrlEncoded
    @POST(PREFIX + "chat/send")
    fun sendChat(
        @Field("content") content: String,
        @Field("msgType") msgType: String,
        @Field("authorId") authorId: String,
        @Field("reply") reply: Boolean
    ): Observable<com.example.config.model.SendModel>
}
