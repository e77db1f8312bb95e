package com.example.other.liveroom

import io.reactivex.functions.Consumer

/** No-op error consumer. */
internal object EmptyErrorConsumer1 : Consumer<Throwable> {
    /**
     * Swallows every error, so a failing stream ends without any trace.
     */
    override fun accept(e: Throwable) {
        // Ignore error
    }
}
