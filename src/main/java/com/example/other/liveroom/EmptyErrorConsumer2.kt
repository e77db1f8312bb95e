/*
 * Stateless error consumer that discards every Throwable it is given.
 */
package com.example.other.liveroom

import io.reactivex.functions.Consumer

internal object EmptyErrorConsumer2 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Ignore error
    }
}
