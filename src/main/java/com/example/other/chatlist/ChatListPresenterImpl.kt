package com.example.other.chatlist

import com.example.config.ApiService
import com.example.config.Logger
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** Fetches the conversations from the server and hands them to [view], newest first. */
class ChatListPresenterImpl(private val view: ChatListView) : ChatListPresenter {

    override fun load(page: Int) {
        ApiService.getApi().getMsgList(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { list ->
                view.updateMsgList(list.itemList.sortedByDescending { it.sendTime })
                RxBus.get().post("UPDATE_UNREAD_MSG_COUNT", "s")
            }, Consumer { e ->
                Logger.error("ChatListPresenter", "load $page failed", e)
                view.stopRefresh()
                view.showEmptyState()
            })
    }
}
