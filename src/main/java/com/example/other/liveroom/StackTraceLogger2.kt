package com.example.other.liveroom

import io.reactivex.functions.Consumer

/** Error consumer that prints the stack trace. */
internal object StackTraceLogger2 : Consumer<Throwable> {
    /**
     * Only prints the trace; the error goes nowhere else and is never rethrown.
     */
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
