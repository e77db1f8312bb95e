package com.example.other.author

import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel

/** What the author page asks of its presenter: her profile and videos, follow, gifts, unlocks, WhatsApp. */
interface AuthorPresenter {
    var girl: Girl?

    fun hasEnoughCoins(): Boolean
    fun unlockAuthorWithCoins(girlId: String)
    fun unlockAuthor(authorId: String?)
    fun openVideo(video: Video, position: Int)
    fun sendGift(authorId: String?, authorType: String, gift: GiftModel)
    fun follow(authorId: String?, nickname: String)
    fun loadChatGirl(udid: String, page: Int)
    fun loadVideos(authorId: String?, videoId: String)
    fun resetPage()
    fun getWhatsapp(authorId: String?)
    fun detach()
}
