/*
 * Singleton () -> Unit whose invoke returns immediately without side effects.
 */
package com.example.other.liveroom

internal object NoOpAction7 : () -> Unit {
    override fun invoke() {
    }
}
