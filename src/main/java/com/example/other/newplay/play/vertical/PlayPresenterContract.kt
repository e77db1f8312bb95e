package com.example.other.newplay.play.vertical

import com.example.config.model.gift.GiftModel

/** The vertical feed's presenter: pages of girls and gifts sent from the feed. */
interface PlayPresenterContract {
    fun loadGirls()

    fun sendGift(authorId: String, authorType: String, gift: GiftModel, retryDelay: Int)
}
