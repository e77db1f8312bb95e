package com.example.other.play

import io.reactivex.functions.Consumer

// Rx 订阅占位，无 UI 反馈
internal object NoOpConsumer : Consumer<Unit> {
    /**
     * Discards the timer result, because fetchHistory handles its own outcome.
     */
    override fun accept(t: Unit) {}
}
