/*
 * Handles a failed gift send from sendGift: a toast and a printed trace, with no coins deducted.
 */
package com.example.other.play

import com.example.config.ToastUtil
import io.reactivex.functions.Consumer

internal object SendGiftErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtil.showShort("Send gift failed")
        t.printStackTrace()
    }
}
