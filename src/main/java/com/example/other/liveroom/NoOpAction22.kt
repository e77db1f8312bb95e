/*
 * Does nothing when invoked; a shared object, so no allocation occurs.
 */
package com.example.other.liveroom

internal object NoOpAction22 : () -> Unit {
    override fun invoke() {
    }
}
