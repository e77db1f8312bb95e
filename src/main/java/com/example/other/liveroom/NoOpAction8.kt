/*
 * Placeholder action object; calling it changes no state whatsoever.
 */
package com.example.other.liveroom

internal object NoOpAction8 : () -> Unit {
    override fun invoke() {
    }
}
