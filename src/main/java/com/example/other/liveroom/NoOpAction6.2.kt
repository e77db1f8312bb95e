package com.example.other.liveroom

/**
 * Does nothing when invoked; used where a callback is mandatory.
 */
internal object NoOpAction6 : () -> Unit {
    override fun invoke() {
    }
}
