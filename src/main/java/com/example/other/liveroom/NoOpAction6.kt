/*
 * No-argument Kotlin function object whose invoke body is empty.
 */
package com.example.other.liveroom

object NoOpAction6 : () -> Unit {
    override fun invoke() {
    }
}
