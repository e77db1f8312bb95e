/*
 * Buy-dialog click callback for InitViewWhatsappClick. It requests the author's Whatsapp from the
 * presenter only when why is 0 and both girl data and a presenter are present.
 */
package com.example.other.chat.detail

import com.example.config.ViewUtils

internal class WhatsappEnoughCallback(private val outer: InitViewWhatsappClick) : ViewUtils.ClickCallBack {
    override fun enoughClick(why: Int) {
        if (why == 0 && outer.fragment.girl != null) {
            val presenter = outer.fragment.presenter
            if (presenter != null) {
                presenter.getWhatsapp(outer.fragment.girl!!.authorId.toString())
            }
        }
    }
}
