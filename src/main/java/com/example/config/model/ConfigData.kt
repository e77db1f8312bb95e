/*
 * Holds one snapshot of app settings as an immutable-by-default value: ad switches, timing values
 * in seconds, hours or minutes, coin costs, gift lists, tab lists and feature flags, plus a few
 * nested config objects. The class has no methods of its own, so other code reads these fields
 * directly, and the data class generates equality, hashing and copy over every constructor
 * parameter. Java serialization of an instance succeeds only if every nested object type it holds
 * is Serializable as well.
 */
package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * Parameters with defaults, such as videoCallPullInterval 3, showPayZegoWindowCoins 600 and
 * unlockVideoPayMode 1, take those values only when a Kotlin constructor or copy call omits them.
 * The nullable var fields can be reassigned after construction, and since they sit in the
 * constructor, doing so changes equals and hashCode. The ArrayList fields are declared val, but
 * their contents can still be changed in place by any holder of the instance.
 */
data class ConfigData(
    val adMobSwitch: List<AdMobSwitch>,
    val availableNum: Int,
    val newPullMsgIntervalSec: Int,
    val specialProductLimitSeconds: Long,
    val rateButtonBundleId: String,
    val terms: String,
    val autoNextSeconds: Int,
    val coinsWhenLogin: Int,
    val fetchIntervals: Int,
    val rateUsAfterNHours: Long,
    val rateUsAfterSlideNum: Int,
    val showStopConnectSeconds: Int,
    val chatGiftList: ArrayList<GiftModel>,
    val chatLiveGiftList: ArrayList<GiftModel>,
    val coinsList: String,
    val needUpdate: Boolean,
    val redirection: RedirectModel,
    val coinsGetIntervalHours: Int,
    val fbAdSwitch: List<FbAdSwitch>,
    val girlOpenMomentsNum: Int,
    val girlsChangeCost: Int,
    val rateButtonShow: Boolean,
    val clickToProfileInShow: Boolean,
    val getPermissionWhenInit: Boolean,
    val maxLikeTimesPerDay: Int,
    val pullMsgInterval: String,
    val vipExpireTime: Long,
    val countForAd: Int,
    val pullMsgDetailInterval: Int,
    val lockVideoMsgFreeSeconds: Int,
    val costConfig: CostConfig,
    val videoCallChangeCost: Int,
    val videoCallWindowSeconds: Int,
    val appMessageShowSeconds: Int,
    val videoCallFreeSeconds: Int,
    val roomIdIntervalSec: Int,
    val limitVideoPlaySeconds: Int,
    val zegoRoomId: String,
    val chatGirlCallFreeSeconds: Int,
    val coinsPerVideoCall: Int,
    val chatProducts: ChatProducts,
    val countForSpecial: Int,
    val videoCallLimitSeconds: Int,
    val videoCallPullInterval: Int = 3,
    val indexTabList: List<String>,
    val switchOn: Boolean,
    val showAppMsgWhenMatch: Boolean,
    val showBuyButtonDesc: Boolean,
    val payAlertWindowList: List<String>,
    val girlAreaList: List<String>,
    val matchTabList: List<String>,
    val chatListWhenVideoCall: List<String>,
    val closeCountForSpecial: Int,
    val videoChatFreeTimes: Int,
    val pullMatchInterval: Int,
    val messageLoadMinutes: Int,
    val pullCoinsUserMatchInterval: Int,
    val showAppMsgSeconds: Int,
    val payButtonShowRedSwitch: Boolean,
    val ifSendFailed: Boolean,
    val showTabList: ArrayList<String>,
    val activeChatMsgList: List<String>,
    //二次弹窗开关
    val showPayZegoWindow: Boolean,
    //二次弹窗赠送金币数量
    val showPayZegoWindowCoins: Int = 600,
    //延时通話赠送金币时间
    val delayVideoCallCoinsSeconds: Int = 3,
    // 礼物轮播第几秒开始轮播
    val giftStartShowSec: Int = 30,
    //礼物轮播描述数据
    val giftStartShowDesc: String,
    //官方女孩
    val officialAccount: Girl,
    //聊天头部排行榜开关
    var chatRankListShowSwitch: Boolean? = null,
    //呼叫失败描述
    var callFailedDesc: String? = null,
    val femaleShowVerifySec: Int = 3600,
    // 观看VC 历史需要VIP
    val needVipOfVcHistory: Boolean = false,

    val showSignWindow: Boolean = false,

    val showSignEntrance: Boolean = false,

    var rankTabTypeList: List<String>? = null,

    var shenceHost: String? = null,

    var tk: String? = null,
    // 是否显示登录按钮
    val showLoginBtn: Boolean? = null,
    // How a non-VIP user unlocks a girl's videos / WhatsApp: 0 lets them choose VIP or coins first
    val unlockVideoPayMode: Int = 1,
    val whatsappPayMode: Int = 1,
    // Pay sources that go straight to the pay popup without the VIP-or-coins chooser
    val skipPayChooserList: List<String>? = null,
    // 夺宝（幸运金币游戏）入口开关
    val duoBaoEnable: Boolean = false,
    // 免费任务（好评等）奖励金币
    val freeCoins: Int = 0,
) : Serializable
