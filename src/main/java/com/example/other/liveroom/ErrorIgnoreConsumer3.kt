/*
 * Error consumer for RxJava subscriptions; accept discards the given Throwable.
 */
package com.example.other.liveroom

import io.reactivex.functions.Consumer

object ErrorIgnoreConsumer3 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
