/*
 * Handles a failed gift send by showing a short toast and printing the stack trace.
 */
package com.brasabex.video.live.live

import com.example.config.ToastUtil

import io.reactivex.functions.Consumer

internal object SendGiftErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtil.showShort("Send gift failed")
        t.printStackTrace()
    }
}
