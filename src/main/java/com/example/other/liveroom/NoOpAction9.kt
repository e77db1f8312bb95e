/*
 * Shared do-nothing action satisfying a () -> Unit parameter.
 */
package com.example.other.liveroom

internal object NoOpAction9 : () -> Unit {
    override fun invoke() {
    }
}
