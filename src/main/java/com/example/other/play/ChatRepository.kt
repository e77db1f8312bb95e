package com.example.other.play

import com.example.config.ApiService
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.HistoryListModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.util.GreenDaoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A conversation's data: the server's chat calls (answers on the main thread) and the messages
 * kept in the local database under the girl's id (ChatItem.dbAuthorId).
 */
class ChatRepository private constructor() {

    val chatItemDao: ChatItemDao
        get() = GreenDaoManager.getInstance().getmDaoSession().chatItemDao

    /** Messages newer than [lastMsgId], or with 0 the page at [offset], newest first. */
    fun history(authorId: String, chatId: Int, lastMsgId: Long, offset: Int, size: Int): Observable<HistoryListModel> =
        onMain(ApiService.getApi().getHistory(offset, size, chatId, lastMsgId, authorId))

    /** Sends [content] of [msgType]; the server answers with the stored message. */
    fun send(authorId: String, msgType: String, content: String, reply: Boolean): Observable<CommonResponseT<ChatItem>> =
        onMain(ApiService.getApi().sendMessage(content, msgType, authorId, reply))

    fun whatsapp(authorId: String): Observable<WhatsAppResponse> =
        onMain(ApiService.getApi().getWhatsappInfo(authorId))

    fun clearUnread(authorId: String): Observable<CommonResponse> =
        onMain(ApiService.getApi().clearUnread(authorId))

    /** The stored messages of the conversation with [authorId], oldest first. */
    fun localMessages(authorId: String): List<ChatItem> =
        chatItemDao.queryBuilder()
            .where(ChatItemDao.Properties.DbAuthorId.eq(authorId))
            .orderAsc(ChatItemDao.Properties.SendTime)
            .list()

    /** Stores [items] under [authorId]; items without a server id are not kept. */
    fun save(authorId: String, items: List<ChatItem>) {
        val stored = items.filter { it.id != null }
        stored.forEach { it.dbAuthorId = authorId }
        chatItemDao.insertOrReplaceInTx(stored)
    }

    private fun <T> onMain(call: Observable<T>): Observable<T> =
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        private val shared: ChatRepository by lazy { ChatRepository() }

        @JvmStatic
        fun getInstance(): ChatRepository = shared
    }
}
