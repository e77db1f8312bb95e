package com.example.other.liveroom

import io.reactivex.functions.Consumer

/** Error consumer that prints the stack trace. */
internal object StackTraceLogger1 : Consumer<Throwable> {
    /**
     * Only prints the trace; the error is neither rethrown nor reported elsewhere.
     */
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
