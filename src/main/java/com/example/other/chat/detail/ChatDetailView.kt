package com.example.other.chat.detail

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel

/**
 * Implemented by the chat detail screen to show messages, history, gifts, typing state and the
 * loading, empty and error states.
 */
interface ChatDetailView {
    fun showMessages(messages: List<ChatItem>, append: Boolean)
    fun showNewItems(newItems: List<ChatItem>, append: Boolean)
    /**
     * The prepend flag sets whether older history goes before the current items.
     */
    fun showHistory(history: List<ChatItem>, prepend: Boolean)
    fun appendItems(items: ArrayList<ChatItem>)
    fun removeItem(item: ChatItem)
    fun updateItem(item: ChatItem, liked: Boolean)
    fun showGift(gift: GiftModel)
    fun showWhatsApp(data: WhatsAppResponse)
    fun setTyping(typing: Boolean)
    fun clearItems()
    fun scrollToBottom()
    fun showItemDetail(item: ChatItem)
    fun showLoading()
    fun hideLoading()
    fun showEmpty()
    fun showError()
    fun showGirl(girl: Girl)
}
