/*
 * Callback for the accepted-prize video call request: it closes the loading dialog and, on
 * success, refreshes the payment helper if the activity has one.
 */
package com.brasabex.video.live.live

import com.example.config.model.GameOptionEntity

class LiveActivityGameResultCallback(private val handler: LiveActivityGamePrizeHandler, prize: GameOptionEntity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        onGiftResult(success)
    }

    fun onGiftResult(success: Boolean) {
        handler.activity.dismissDialog()
        if (success) {
            val helper = handler.activity.paymentHelper
            if (helper != null) {
                helper.refresh()
            }
        }
    }
}
