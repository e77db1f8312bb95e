package com.example.other.liveroom.message

/**
 * Shared () -> Unit whose invoke does nothing.
 */
object NoOpAction: () -> Unit {
    override fun invoke() {

    }
}
