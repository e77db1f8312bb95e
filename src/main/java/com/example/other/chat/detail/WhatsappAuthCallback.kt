/*
 * Pay callback that opens the coinsPerWhatsapp buy popup: confirm unregisters itself and passes 0,
 * cancel registers itself again and passes 1.
 */
package com.example.other.chat.detail

import com.example.config.base.PayCallback

internal class WhatsappAuthCallback(private val owner: InitViewItemListener) : PayCallback {
    override fun onPayConfirmed() {
        PayCallback.unregister(this)
        ChatFragment.triggerBuyPopup(owner.fragment, "coinsPerWhatsapp", 0, false)
    }

    override fun onPayCancelled() {
        PayCallback.register(this)
        ChatFragment.triggerBuyPopup(owner.fragment, "coinsPerWhatsapp", 1, false)
    }
}
