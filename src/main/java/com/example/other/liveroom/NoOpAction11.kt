/*
 * Empty () -> Unit singleton, used where a callback is mandatory.
 */
package com.example.other.liveroom

internal object NoOpAction11 : () -> Unit {
    override fun invoke() {
    }
}
