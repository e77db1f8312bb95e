/*
 * Holds SignItem entries with a count and todayStatus; only nextSignTime is optional and defaults
 * to null.
 */
package com.example.config.model

data class SignModel(
    val count: Int,
    val itemList: List<SignItem>,
    val nextSignTime: Long? = null,
    val todayStatus: String
)
