/*
 * Error consumer for Rx subscriptions that discards every throwable it receives.
 */
package com.example.other.play

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumerB : Consumer<Throwable?> {
    override fun accept(t: Throwable?) = Unit
}
