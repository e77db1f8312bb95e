/*
 * Error handler for appendMessage's send; the message already shown stays on screen after a
 * failure.
 */
package com.example.other.play

import io.reactivex.functions.Consumer

// 发送结果已在 onNext 处理，异常仅打印
internal object SendTextErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
