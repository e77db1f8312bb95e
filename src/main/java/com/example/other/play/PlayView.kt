package com.example.other.play

import com.example.config.model.ChatItem
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel

/**
 * Callbacks the play and chat screens use to reach the host for session, gift, history and
 * chat-list actions.
 */
interface PlayView {
    fun getSessionId(): String?
    fun getUserId(): String

    /**
     * Only the first four arguments are required; moneyTimes, isBid, comboCacheKey and callback
     * default to 0, false, an empty key and no callback.
     */
    fun sendGift(
        targetUdid: String,
        targetNickname: String,
        giftModel: GiftModel,
        number: Int,
        moneyTimes: Long = 0L,
        isBid: Boolean = false,
        comboCacheKey: String = "",
        callback: ((Boolean) -> Unit)? = null
    )

    fun onGiftSent(targetUdid: String, targetNickname: String, model: GiftModel)

    fun showHistory(
        userid: String,
        page: Int,
        lastMessage: HistoryListModel?
    )

    fun dismissDialog()
    fun showError(msg: String)
    fun appendMessage(msg: ChatItem)
    fun clearChat()
    fun removeMessage(msg: ChatItem)
    fun updateUserState(userId: String, status: Int?)

    fun getWhatsapp(argsString: String)

    fun openWhatsapp(argsString: String)

    fun isSendEnabled(): Boolean
    fun onUserBlocked(userId: String)

    fun loadHistory(fromId: String, first: Boolean = false)

    fun isMuted(): Boolean

    fun queryPrivilege(reportId: Long, type: String, callback: (isSuccess: Boolean) -> Unit)
}
