/*
 * RxJava error consumer that accepts any Throwable, including null, and discards it.
 */
package com.example.other.play

import io.reactivex.functions.Consumer

object EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
    }
}
