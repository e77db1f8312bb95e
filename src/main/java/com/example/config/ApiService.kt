package com.example.config

import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.GiftHistoryModel
import com.example.config.model.RelationList
import com.example.config.model.PayOrderModel
import com.example.config.model.SignInDoneModel
import com.example.config.model.ConfigModel
import com.example.config.model.GirlList
import com.example.config.model.LoginModel
import com.example.config.model.SignModel
import com.example.config.net.GsonProvider
import com.example.config.net.RequestInterceptor
import com.example.config.net.RequestTimingListener
import com.example.config.net.RetryWithDelayHandler
import com.example.config.net.api.Api
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one facade to the server: [getApi] gives the Retrofit interface, the other members wrap
 * the calls whose callers do not subscribe themselves.
 *
 * The base URL is the stored setting [BASE_URL_KEY] when it is set, else R.string.api_base_url.
 */
object ApiService {

    private const val TAG = "ApiService"

    /** Preference (SpUtils) holding a base URL that replaces R.string.api_base_url, e.g. "http://127.0.0.1:8090/". */
    const val BASE_URL_KEY = "net_base_url"

    private var api: Api? = null
    private var apiBaseUrl: String? = null

    /** The base URL requests go to now. */
    @JvmStatic
    fun baseUrl(): String {
        val stored = SpUtils.getInstances().getString(BASE_URL_KEY, "")
        if (!stored.isNullOrBlank()) return stored
        return App2.AppContext.getContext().getString(R.string.api_base_url)
    }

    /** The Retrofit interface; rebuilt when the base URL setting changes. */
    @JvmStatic
    @Synchronized
    fun getApi(): Api {
        val url = baseUrl()
        val current = api
        if (current != null && url == apiBaseUrl) return current
        val created = createApi(url)
        api = created
        apiBaseUrl = url
        return created
    }

    private fun createApi(baseUrl: String): Api {
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor())
            .eventListenerFactory(RequestTimingListener.factory)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }

    /** Remote config, fetched on the io scheduler, retried twice after 1 s. */
    @JvmStatic
    fun getConfig(): Observable<ConfigModel> =
        getApi().getConfig()
            .subscribeOn(Schedulers.io())
            .retryWhen(RetryWithDelayHandler(2, 1000))

    /** Check-in state, delivered on the main thread. */
    @JvmStatic
    fun getSignInfo(): Observable<SignModel> =
        getApi().getSignInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Reports an app start (fire and forget). */
    @JvmStatic
    fun sendInit(firstOpen: Int, openCold: Int, userName: String?, avatar: String?, gender: String?): Disposable =
        fireAndForget("sendInit", getApi().sendInit(firstOpen, openCold, userName, avatar, gender))

    /** Phone login; [observer] gets the answer on the main thread. */
    @JvmStatic
    fun login(phone: String, password: String, token: String, isLogin: Boolean, observer: SingleObserver<LoginModel>) {
        getApi().login(phone, password, token, isLogin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /** Reports an image that failed to load (fire and forget). */
    @JvmStatic
    fun reportImageError(type: String, authorId: String, deviceId: String, url: String, msg: String): Disposable =
        fireAndForget("reportImageError", getApi().reportImageError(type, authorId, deviceId, url, msg))

    /** Reports a resource that failed to load (fire and forget). */
    @JvmStatic
    fun reportResourceError(type: String, resourceId: Long, deviceId: String, url: String, msg: String): Disposable =
        fireAndForget("reportResourceError", getApi().reportResourceError(type, resourceId, deviceId, url, msg))

    /** Reports a payment page result (fire and forget). */
    @JvmStatic
    fun report(payType: String, id: String, skuId: String): Disposable =
        fireAndForget("reportPay", getApi().reportPay(payType, id, skuId))

    /** Reports a user from the report dialog (fire and forget). */
    @JvmStatic
    fun report(udid: String, reason: String, msg: String?, scene: String): Disposable =
        fireAndForget("reportUser", getApi().reportUser(udid, reason, msg, scene))

    /** Girls of a recommend tab; [observer] gets the page on the main thread. */
    @JvmStatic
    fun loadGirlList(type: String, offset: Int, limit: Int, area: String, observer: Observer<GirlList>) =
        onMain(getApi().girlList(type, offset, limit, area), observer)

    /** The liked girls and the recommended ones; [observer] gets them on the main thread. */
    @JvmStatic
    fun loadLikeList(offset: Int, limit: Int, observer: Observer<GirlList>) =
        onMain(getApi().likeList(offset, limit), observer)

    /** The areas to choose from (an answer without data gives an empty list). */
    @JvmStatic
    fun fetchAreaList(observer: Observer<List<String>>) =
        onMain(getApi().areaList().map { it.data ?: emptyList() }, observer)

    /** Girls for the hot-girls dialog. */
    @JvmStatic
    fun fetchHotGirls(observer: Observer<GirlList>) = onMain(getApi().hotGirls(), observer)

    /** Girls for a spin. */
    @JvmStatic
    fun fetchGirls(offset: Int, limit: Int, observer: Observer<GirlList>) =
        onMain(getApi().spinGirls(offset, limit), observer)

    /** Likes the girl [authorId] (match cards). */
    @JvmStatic
    fun likeUser(authorId: String, observer: Observer<CommonResponse>) =
        onMain(getApi().likeUser(authorId), observer)

    /** Sends a chat message ([content] is the message JSON) to [authorId], answered on the main thread. */
    @JvmStatic
    fun sendChatMessage(content: String, msgType: String, authorId: String, reply: Boolean = false): Observable<com.example.config.model.SendModel> =
        getApi().sendChat(content, msgType, authorId, reply)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** An online match: a girl by [genderFilter] and [area] with the call, answered on the main thread. */
    @JvmStatic
    fun matchUser(genderFilter: String, area: String): Observable<CommonResponseT<com.example.config.model.VideoCallBean>> =
        getApi().matchUser(genderFilter, area)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** The WhatsApp number of [authorId]. */
    @JvmStatic
    fun fetchWhatsapp(authorId: String, observer: Observer<com.example.config.model.WhatsAppResponse>) =
        onMain(getApi().getWhatsappInfo(authorId), observer)

    private fun <T : Any> onMain(call: Observable<T>, observer: Observer<T>) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
    /** Stores the user's rating of a call (fire and forget); no star counts as 0. */
    @JvmStatic
    fun submitRating(reportId: String, rating: Float?, rateVal: String, description: String?, callType: String): Disposable =
        fireAndForget("submitRating", getApi().submitRating(reportId, rating ?: 0f, rateVal, description ?: "", callType))

    /** Unlocks a girl's videos for a VIP user; [observer] gets the answer on the main thread, a refusal as an error. */
    @JvmStatic
    fun requestUnlockAuthor(authorId: String, observer: Observer<in CommonResponseT<Int>>) {
        getApi().unlockAuthor(authorId, "vip")
            .map { if (it.code == 0) it else throw IllegalStateException(it.getMsg() ?: "unlock refused") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /** The user's relations from item [offset], delivered on the main thread. */
    @JvmStatic
    fun getRelationList(offset: Int, size: Int): Observable<RelationList> =
        getApi().getRelationList(offset, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Ends the relation with a girl, delivered on the main thread. */
    @JvmStatic
    fun removeRelation(udid: String): Observable<CommonResponse> =
        getApi().removeRelation(udid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** The girls the user liked, [size] from [offset]; [observer] gets them on the main thread. */
    @JvmStatic
    fun getLikeList(offset: Int, size: Int, observer: Observer<GirlList>) {
        getApi().getLikeList(offset, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
    /** Today's check-in, answered on the main thread. */
    @JvmStatic
    fun doSign(params: MutableMap<String, String>): Observable<SignInDoneModel> =
        getApi().doSign(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** A pay order for a SKU, answered on the main thread. */
    @JvmStatic
    fun createPayOrder(params: Map<String, String>): Observable<CommonResponseT<PayOrderModel>> =
        getApi().createPayOrder(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Sends the user's feedback on a failed payment (fire and forget). */
    @JvmStatic
    fun payFeedback(code: String, goodsId: String, channel: String): Disposable =
        fireAndForget("payFeedback", getApi().payFeedback(code, goodsId, channel))
    /** Follows a girl; the answer comes on the main thread. */
    @JvmStatic
    fun followGirl(authorId: String): Observable<CommonResponse> =
        getApi().followGirl(authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Takes a follow back; the answer comes on the main thread. */
    @JvmStatic
    fun unfollowGirl(authorId: String): Observable<CommonResponse> =
        getApi().unfollowGirl(authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** Binds the user's phone number (fire and forget); a bound number joins the input's history. */
    @JvmStatic
    fun bindPhone(phone: String): Disposable =
        getApi().bindPhone(phone)
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    Logger.log(TAG, "bindPhone: ${it.code} ${it.getMsg()}")
                    if (it.code == 0) CommonConfig.instance.addHistoryId(phone)
                },
                Consumer { Logger.error(TAG, "bindPhone failed", it) }
            )

    private fun fireAndForget(name: String, call: Observable<CommonResponse>): Disposable =
        call.subscribeOn(Schedulers.io())
            .subscribe(
                Consumer { Logger.log(TAG, "$name: ${it.code} ${it.getMsg()}") },
                Consumer { Logger.error(TAG, "$name failed", it) }
            )

    /** A page of a live room's gifts, delivered to [observer] on the main thread. */
    @JvmStatic
    fun getGiftHistory(roomId: String, offset: Int, size: Int, observer: Observer<GiftHistoryModel>) {
        getApi().getGiftHistory(roomId, offset, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
