package com.example.config.config

/** Row types of the free-coin list beside 1 (section title), 2 (coins) and 4 (video). */
object CoinItemType {
    /** Rate the app. */
    const val TYPE_ZAN = 3
    const val TYPE_SIGN_IN = 5
    const val TYPE_TREASURE = 6
}
