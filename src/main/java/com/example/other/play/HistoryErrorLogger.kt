/*
 * Error handler for fetchHistory; polling continues because that caller decrements and reschedules
 * itself.
 */
package com.example.other.play

import io.reactivex.functions.Consumer

// 仅打印异常，无 UI 反馈
internal object HistoryErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
