package com.example.other.play

/**
 * Callback with no arguments whose invocation performs no work at all.
 */
internal object NoOpActionB : () -> Unit {
    override fun invoke() {
        // Intentionally empty
    }
}
