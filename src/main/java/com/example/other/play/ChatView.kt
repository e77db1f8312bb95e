/*
 * Declares the callbacks a chat screen implements, typed on PlayView through BaseView, to receive
 * chat list pages, single-message updates, new messages, gifts, WhatsApp info and the result of
 * each history load.
 */
package com.example.other.play

import com.example.config.base.BaseView
import com.example.config.model.ChatItem
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel

interface ChatView: BaseView<PlayView> {
    fun appendChatList(messages: List<ChatItem>, hasMore: Boolean)
    fun showChatList(messages: List<ChatItem>, hasMore: Boolean)
    fun updateChatItem(message: ChatItem, alreadySaved: Boolean)

    fun showWhatsappInfo(result: WhatsAppResponse)

    fun showGift(messageDecod: GiftModel)

    fun showNewMessages(messages: ArrayList<ChatItem>)

    /**
     * Reports the end of a load started from fromId, with its result code and the hasMore, isMock
     * and end flags.
     */
    fun onLoadFinished(
        fromId: String,
        code: Int,
        hasMore: Boolean,
        isMock: Boolean,
        end: Boolean
    )
}
