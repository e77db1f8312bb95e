package com.example.other.play

/**
 * Zero-argument action that does nothing, usable where a callback is expected.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // intentionally empty
    }
}
