package com.example.config.config

/** The free-coin tasks of the coin store, by their row type. */
object CoinTypes {
    object TypeIds {
        fun checkInType() = CoinItemType.TYPE_SIGN_IN
        fun luckyGameType() = CoinItemType.TYPE_TREASURE
        fun redeemType() = CoinItemType.TYPE_ZAN
    }
}
