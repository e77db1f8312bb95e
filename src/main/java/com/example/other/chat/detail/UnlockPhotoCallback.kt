/*
 * Click callback that, on a zero result, deducts the coinsPerUnlockPhoto cost, then shows the
 * message's detail and opens its image, in that order.
 */
package com.example.other.chat.detail

import com.example.config.CommonConfig
import com.example.config.ViewUtils
import com.example.config.model.ChatItem

internal class UnlockPhotoCallback(private val owner: InitViewItemListener, private val msg: ChatItem) : ViewUtils.ClickCallBack {
    override fun enoughClick(i: Int) {
        if (i != 0) return
        CommonConfig.getInstance().deductForPage("coinsPerUnlockPhoto")
        owner.fragment.showItemDetail(msg)
        ChatFragment.triggerChatImage(owner.fragment, msg)
    }
}
