package com.example.other.chatlist

import com.example.config.base.BaseView
import com.example.config.model.MsgList

/** The conversation list screen as its presenter drives it. */
interface ChatListView : BaseView<ChatListPresenter> {
    fun updateMsgList(itemList: List<MsgList.ItemList>)
    fun stopRefresh()
    fun showEmptyState()
}
