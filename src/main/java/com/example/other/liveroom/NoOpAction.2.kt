package com.example.other.liveroom

/**
 * Function object that does nothing when invoked; private to this file.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
