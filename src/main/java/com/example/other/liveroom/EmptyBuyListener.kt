package com.example.other.liveroom

import com.example.config.ViewUtils

/**
 * Purchase callback whose success, failure and dismiss events all do nothing.
 */
class EmptyBuyListener : ViewUtils.PurchaseCallback {
    override fun onSuccess() {
        // Ignore success
    }

    override fun buyFailed(reason: String?) {
        // Ignore failure
    }

    override fun dismiss() {
        // Ignore dismiss
    }
}
