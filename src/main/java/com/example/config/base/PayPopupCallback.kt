package com.example.config.base

/** Choice of the pay popup: buy coins or buy VIP. */
interface PayPopupCallback {
    fun onBuyCoins() {}
    fun onBuyVip() {}
}
