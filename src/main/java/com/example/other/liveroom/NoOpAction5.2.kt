package com.example.other.liveroom

/**
 * No-op action; invoking it has no effect on any state.
 */
internal object NoOpAction5 : () -> Unit {
    override fun invoke() {
    }
}
