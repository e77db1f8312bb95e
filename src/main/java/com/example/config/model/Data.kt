/*
 * Immutable reward record: a coin amount and its reward type, with value-based equality.
 */
package com.example.config.model

data class Data(
    val rewardCoins: Int,
    val rewardType: String
)
