/*
 * Buy-dialog click callback for UpdateAuthorWhatsappClick. When why is 0 and the fragment holds
 * both girl data and a presenter, it requests that author's Whatsapp; otherwise it does nothing.
 */
package com.example.other.chat.detail

import com.example.config.ViewUtils

internal class UpdateAuthorEnoughCallback(private val outer: UpdateAuthorWhatsappClick) : ViewUtils.ClickCallBack {
    override fun enoughClick(why: Int) {
        if (why == 0 && outer.fragment.girl != null) {
            val presenter = outer.fragment.presenter
            if (presenter != null) {
                presenter.getWhatsapp(outer.fragment.girl!!.authorId.toString())
            }
        }
    }
}
