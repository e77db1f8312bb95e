/*
 * Stateless no-op action; invoking it has no effect at all.
 */
package com.example.other.liveroom

internal object NoOpAction10 : () -> Unit {
    override fun invoke() {
    }
}
