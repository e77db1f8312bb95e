/*
 * Pairs an integer count with a list of LiveMessage items, kept separate from itemList.size.
 */
package com.example.config.model

import com.example.config.model.liveroom.LiveMessage

data class GiftHistoryModel(
    val count: Int,
    val itemList: List<LiveMessage>
)
