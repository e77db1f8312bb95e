package com.example.config.net.api

import com.example.config.model.ChatProducts
import com.example.config.model.CoinRecord
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.ConfigModel
import com.example.config.model.LoginModel
import com.example.config.model.ProfileModel
import com.example.config.model.RankItem
import com.example.config.model.PayOrderModel
import com.example.config.model.SignInDoneModel
import com.example.config.model.SignModel
import com.example.config.model.UserStateModel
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
}
