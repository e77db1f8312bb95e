package com.example.config.model

import java.io.Serializable

/** A product of the store: coins ("Coins") or VIP ("VIP"). */
class SkuModel(
    var id: String? = null,
    var goodsId: String? = null,
    var type: String? = null,
    var title: String? = null,
    var num: Int = 0,
    var price: Double = 0.0,
    var oriPrice: Double = 0.0,
    var extraCoins: Int = 0,
    var ppExtraCoins: Int = 0,
    var ifSubScribe: Boolean = false,
    var ifSpecial: Boolean = false,
    var ifDefault: Boolean = false,
    var mostHot: Boolean = false,
    var bestOffer: Boolean = false,
    var discount: Int = 0,
    var expireTime: Long = 0
) : Serializable
