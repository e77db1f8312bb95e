/*
 * One entry with an index, its Reward and a status string, all required.
 */
package com.example.config.model

data class SignItem(
    val index: Int,
    val reward: Reward,
    val status: String
)
