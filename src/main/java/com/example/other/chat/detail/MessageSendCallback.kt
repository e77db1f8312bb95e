/*
 * Click callback that, on a zero result and with a girl loaded, asks the presenter to send the
 * message to her authorId as text.
 */
package com.example.other.chat.detail

import com.example.config.ViewUtils
import com.example.config.model.ChatItem

internal class MessageSendCallback(private val owner: InitViewItemListener, private val msg: ChatItem) : ViewUtils.ClickCallBack {
    override fun enoughClick(i: Int) {
        val fragment = owner.fragment
        if (i != 0 || fragment.girl == null) return
        fragment.presenter?.sendTextMessage(fragment.girl!!.authorId.toString(), msg)
    }
}
