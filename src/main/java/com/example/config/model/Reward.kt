/*
 * Immutable pair of a coin amount and its reward type string, both required.
 */
package com.example.config.model

data class Reward(
    val rewardCoins: Int,
    val rewardType: String
)
