package com.example.other.liveroom

/**
 * Empty callback for APIs that demand an action but need none.
 */
internal object NoOpAction4 : () -> Unit {
    override fun invoke() {
    }
}
