/*
 * No-op lambda object for callers that must pass some action.
 */
package com.example.other.liveroom

internal object NoOpAction32 : () -> Unit {
    override fun invoke() {
    }
}
