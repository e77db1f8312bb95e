/*
 * Pairs a follow flag with a message, posted after follow requests.
 */
package com.example.config.follow

data class FollowModel(
    val followState: Boolean,
    val followMessage: String
)
