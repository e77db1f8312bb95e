/*
 * Pay-dialog result handler for InitViewWhatsappClick. Success unregisters it and opens the
 * "coinsPerWhatsapp" buy popup with 0; failure calls PayCallback.register and opens that popup
 * with 1.
 */
package com.example.other.chat.detail

import com.example.config.base.PayCallback

internal class WhatsappPayCallback(private val outer: InitViewWhatsappClick) : PayCallback {

    override fun onPaySuccess() {
        PayCallback.unregister(this)
        ChatFragment.triggerBuyPopup(outer.fragment, "coinsPerWhatsapp", 0, false)
    }

    override fun onPayFailed() {
        PayCallback.register(this)
        ChatFragment.triggerBuyPopup(outer.fragment, "coinsPerWhatsapp", 1, false)
    }
}
