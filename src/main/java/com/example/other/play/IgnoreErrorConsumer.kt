/*
 * Rx error consumer that accepts any throwable, including null, and drops it.
 */
package com.example.other.play

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable?> {
    override fun accept(e: Throwable?) = Unit
}
