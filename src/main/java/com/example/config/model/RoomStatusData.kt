/*
 * Serializable room status: only callingStatus and callId must be given when built, and every
 * other field is mutable with a default.
 */
package com.example.config.model

import java.io.Serializable

/**
 * coins and paidUser default to 0 and false rather than null, though both stay nullable;
 * callingStatus is nullable but has no default.
 */
data class RoomStatusData(
    val callingStatus: String?,
    val callId: String,
    var payList: List<String>? = null,
    var meetTabList:List<String>? = null,
    var liveStatusDesc: String? = null,
    var couponList: List<CouponModel>? = null,
    var syncCoupon : Boolean? = null,
    var countryCode : String? = null,
    var sideBtnType: String? = null,
    var coins: Int?=0,
    var paidUser: Boolean? = false,// 是否付费用户
    var showDuobao: Boolean? = null,
    var coinsPerMin: Int? = null,// 聊天室价格
):Serializable
