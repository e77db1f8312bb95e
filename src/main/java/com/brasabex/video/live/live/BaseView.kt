package com.brasabex.video.live.live

import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel

/**
 * The online match screen as its presenter sees it. The history calls may come off the main
 * thread; the view posts them to it.
 */
interface BaseView<T> {
    fun attachPresenter(presenter: T)
    fun hideLoading()
    fun showRemainTimes(times: Int)
    fun showNoTimes()
    fun showLimit()
    fun showMatch(call: VideoCallBean)
    fun showMatchDetail(call: VideoCallBean)
    fun onMatched(call: VideoCallBean)
    fun showChatList(list: ArrayList<ChatItem>)
    fun showEmpty()
    fun showHistory(list: ArrayList<ChatItem>, hasMore: Boolean)
    fun showMessages(list: ArrayList<ChatItem>, hasMore: Boolean)
    fun addChatItem(item: ChatItem, scroll: Boolean)
    fun showWhatsapp(response: WhatsAppResponse)
    fun showNoCoins()
    fun showGift(gift: GiftModel)
}
