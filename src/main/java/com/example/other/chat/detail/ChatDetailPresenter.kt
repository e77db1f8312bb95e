package com.example.other.chat.detail

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel

/**
 * The conversation screen's presenter as ChatFragment and its callbacks call it: it loads, merges
 * and saves one conversation, sends text, photo, like and gift messages, counts the free
 * messages, unlocks her WhatsApp number and keeps the translate switch.
 */
interface ChatDetailPresenter {
    fun getWhatsapp(authorId: String)
    fun sendTextMessage(authorId: String, msg: ChatItem)
    fun openLink(label: String, sourceType: String)
    fun scrollToBottom()
    fun getBuyReason(): String?
    fun sendGift(gift: GiftModel)
    fun getCallTime(): Int?
    fun isTranslateOpen(): Boolean
    fun toggleTranslate()
    fun handleHistory(targetId: String?, page: Int, data: HistoryListModel)
    fun clearUnread(targetId: String?, count: Int?)
    fun loadMessages(sourceType: String)
    fun loadLatestMessages()
    fun onNewMessage(msgId: String)
    fun prepareLikeMessage()
    fun finishLikeMessage()
    fun sendMessage(item: ChatItem)
    fun addLocalMessage(item: ChatItem)
    fun canSend(): Boolean
    fun hasFreeMessages(): Boolean
    fun updateMessage(item: ChatItem)
    fun setNeedRefresh(needRefresh: Boolean)
    fun refreshStatus()
    fun loadAuthorInfo(sourceType: String)
    fun saveMessages()
    fun stop()
    fun setGirl(girl: Girl)
    fun pickImage()
}
