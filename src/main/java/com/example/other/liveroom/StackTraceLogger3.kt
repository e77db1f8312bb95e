/*
 * Error consumer that prints each received Throwable's stack trace.
 */
package com.example.other.liveroom

import io.reactivex.functions.Consumer

internal object StackTraceLogger3 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
