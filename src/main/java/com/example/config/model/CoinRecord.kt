package com.example.config.model

/** One change of the coin balance: how many coins (negative when spent), why, and when (epoch ms). */
data class CoinRecord(val coins: Int = 0, val reason: String? = null, val time: Long = 0)
