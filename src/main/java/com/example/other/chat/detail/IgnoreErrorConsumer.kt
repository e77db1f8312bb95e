package com.example.other.chat.detail

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Errors are deliberately ignored.
    }
}
