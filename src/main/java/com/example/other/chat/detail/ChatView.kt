/*
 * Contract that a chat screen exposes to the code driving it. Query methods report account and
 * loading state, such as VIP status, coin sufficiency, the current user and the unread count. The
 * remaining methods push updates into the view: typing state, list refreshes and history pages,
 * prompts, toasts, loading indicators, gifts and links. The interface holds no state, so each
 * implementer decides how every call is rendered.
 */
package com.example.other.chat.detail

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel

interface ChatView{

    fun setTyping(typing: Boolean)

    /**
     * remainMine is nullable, so implementers must handle a missing remaining count.
     */
    fun showCoinsPrompt(content: String, remainMine: Int?)

    fun refreshMessages()

    fun showUnlockWhatsapp(item: ChatItem)

    fun isCoinsEnough(): Boolean

    fun isVip(): Boolean

    fun getCurrentUser(): String

    fun resendMessage(msg: ChatItem)

    fun hideKeyboard()

    fun loadMore()

    fun sendGift(model: GiftModel)

    fun clearInput()

    fun scrollToBottom()

    fun showError(msg: String)

    fun loadHistory(userId: String, next: Int, model: HistoryListModel)

    fun getWhatsapp(msg: String?)

    fun showToast(toast: String)

    fun reloadList()

    fun updateAuthor(girl: Girl)

    fun showLoading()

    fun hideLoading()

    fun sendTextMessage(msg: String, replyTo: ChatItem?)

    fun openLink(url: String, title: String)

    fun copyText(text: String)

    fun isLoading(): Boolean

    fun getUnreadCount(): Int

    fun deleteMessage(item: ChatItem)
}
