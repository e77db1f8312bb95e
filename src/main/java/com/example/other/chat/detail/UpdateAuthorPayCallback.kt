/*
 * Pay-dialog result handler for UpdateAuthorWhatsappClick. Success unregisters it and opens the
 * "coinsPerWhatsapp" buy popup with 0; failure calls PayCallback.register again and opens that
 * popup with 1.
 */
package com.example.other.chat.detail

import com.example.config.base.PayCallback

internal class UpdateAuthorPayCallback(private val outer: UpdateAuthorWhatsappClick) : PayCallback {
    override fun onPaySuccess() {
        PayCallback.unregister(this)
        ChatFragment.triggerBuyPopup(outer.fragment, "coinsPerWhatsapp", 0, false)
    }

    override fun onPayFailed() {
        PayCallback.register(this)
        ChatFragment.triggerBuyPopup(outer.fragment, "coinsPerWhatsapp", 1, false)
    }
}
