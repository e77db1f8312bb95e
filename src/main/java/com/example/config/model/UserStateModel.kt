package com.example.config.model

/**
 * The user's coin balance, VIP end (epoch ms, 0 when never VIP) and coupons, as the server holds
 * them, with the pay channels the pay screen offers.
 */
data class UserStateModel(
    val coins: Int = 0,
    val vipEndTime: Long = 0,
    val coupons: List<CouponModel>? = null,
    val payTypes: List<String>? = null
)
