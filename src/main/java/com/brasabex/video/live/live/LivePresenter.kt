/*
 * Declares the calls LiveActivity makes on its presenter, covering matching, the matched call,
 * chat history, messages, gifts and WhatsApp. The activity sets the gender filter and the area
 * before matchUser, and at the end of a call it calls release and then suspendHistory.
 */
package com.brasabex.video.live.live

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel

/** What the online match screen ([LiveActivity]) asks of its presenter ([ChatDetailPresenter]). */
interface LivePresenter {
    fun matchUser()
    fun stopMatching()
    fun resumeMatch()
    fun release()
    fun setArea(area: String)
    fun setGenderFilter(filter: String?)
    fun setChatAuthor(auId: String)
    fun getVideoCall(): VideoCallBean?
    fun getGirls(): ArrayList<Girl>
    fun saveGirlId(girlId: String)
    fun getCallState(): String?
    fun loadHistory(type: String, reload: Boolean)
    fun onHistoryLoaded(type: String?, requestId: Int, data: HistoryListModel)
    fun onChatUpdate(authorId: String?, chatId: Int?)
    fun suspendHistory()
    fun pause()
    fun sendMessage(msg: ChatItem)
    fun sendPaidMessage(msg: ChatItem)
    /**
     * LiveActivity sends through sendMessage when this returns true, and otherwise through
     * sendPaidMessage if the coins allow it.
     */
    fun consumeFreeMessage(): Boolean
    fun isLimitReached(): Boolean
    fun getWhatsapp(authorId: String)
    fun sendGift(gift: GiftModel): Boolean
    fun sendGiftInCall(gift: GiftModel, count: Int, callTime: Long, needTime: Boolean, cVCMReq2: String, cb: (Boolean) -> Unit): Boolean
    fun acceptVideoCall(callTime: Long, cVCMReq: String, cb: (Boolean) -> Unit)
}
