package com.example.other.chat.detail

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel

/**
 * The conversation screen (ChatFragment) as its presenter drives it: the message list, the
 * translate switch, coins, the WhatsApp number, the photo picker and the girl's header.
 */
interface ChatDetailView {
    fun showNoCoinPopu()
    fun closeTranslate()
    fun openTranslate()
    fun updateCoins()
    fun setTranslateState(open: Boolean)
    fun showWhatsapp(response: WhatsAppResponse)
    fun updateSendState(msg: ChatItem, success: Boolean)
    /** The list changed in place; [needReArrange] asks for a full reload instead. */
    fun replaceMsg(itemList: List<ChatItem>, needReArrange: Boolean)
    fun insertList(historyList: ArrayList<ChatItem>)
    fun insertLatestMsg(data: List<ChatItem>, needReArrange: Boolean)
    fun appendLatestMsg(data: List<ChatItem>, needReArrange: Boolean)
    fun openAlbum()
    fun sendLikeMsg()
    fun updateAuthor(girlInfo: Girl)
    fun addMsg(msg: ChatItem)
    fun updateMsg(msg: ChatItem)
    fun showGift(gift: GiftModel)
}
