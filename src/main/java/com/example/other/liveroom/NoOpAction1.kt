/*
 * Singleton action that does nothing, for wherever a () -> Unit is required.
 */
package com.example.other.liveroom

internal object NoOpAction1 : () -> Unit {
    override fun invoke() {
    }
}
