/*
 * Shared stateless error consumer; any Throwable it receives is ignored.
 */
package com.example.other.liveroom

import io.reactivex.functions.Consumer

internal object EmptyErrorConsumer3 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Ignore error
    }
}
