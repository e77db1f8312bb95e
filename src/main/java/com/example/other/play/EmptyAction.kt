/*
 * Callback with no arguments that does nothing when invoked.
 */
package com.example.other.play

object EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing(): Unit {}
}
