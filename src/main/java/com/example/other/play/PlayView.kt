/*
 * Declares the contract a play screen's chat side works against: the session, user and author ids,
 * gift sending, history loading, message sending and quota checks, author switching and the
 * teardown calls. Implementations hold the session state these members read. The interface itself
 * fixes no order of calls beyond what its implementers enforce.
 */
package com.example.other.play

import com.example.config.model.ChatItem
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel

interface PlayView {
    val sessionId: String
    val userId: String
    val authorId: String

    /**
     * Only target, gift and number are required; moneyTimes defaults to 0, isBid to false and
     * callback to null, so callers that need no result can omit the callback.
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
        userid: String?,
        page: Int,
        lastMessage: HistoryListModel
    )

    fun dismissDialog()
    fun showError(msg: String)
    fun appendMessage(msg: ChatItem)
    fun clearChat()
    fun removeMessage(msg: ChatItem)
    fun updateUserState(userId: String?, status: Int?)

    fun getWhatsapp(argsString: String)

    fun openWhatsapp(argsString: String)

    /**
     * Returns a Boolean; callers can check it before sending to learn whether a message may go
     * out.
     */
    fun consumeMessageQuota(): Boolean
    fun onUserBlocked(userId: String)

    /**
     * fromId may be null and first defaults to false, so plain calls are treated as follow-up
     * loads.
     */
    fun loadHistory(fromId: String?, first: Boolean = false)

    val isMuted: Boolean

    /**
     * The callback is nullable, so a caller may fire the query without waiting for its outcome.
     */
    fun queryPrivilege(reportId: Long, type: String, callback: ((isSuccess: Boolean) -> Unit)?)

    /** Claims the free lottery prize [id] of call [callId]; [callback] gets whether it worked. */
    fun claimPrize(id: Long, callId: String?, callback: (Boolean) -> Unit)

    /** The call's girl changed: the chat starts over with [id]. */
    fun changeAuthor(id: String)
    fun bindAuthor(id: String)
    fun getMockAuthorId(): String?
    fun startMockChat(freeSeconds: String)
    fun setChatId(id: String)
    fun loadGirlInfo(id: String?)
    fun isFreeChat(): Boolean
    fun canSendMessage(): Boolean
    fun sendMessage(msg: ChatItem)
    fun sendFreeMessage(msg: ChatItem)
    fun getCannotInputEtBottomText(mode: String?): String
    /**
     * stopPolling, detachView and destroy are separate calls, so an implementation can stop
     * background work without dropping the view.
     */
    fun stopPolling()
    fun detachView()
    fun destroy()
}
