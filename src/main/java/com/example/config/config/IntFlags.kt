package com.example.config.config

/**
 * The getters return Int, not Boolean, so callers compare against 1 and 0.
 */
object IntFlags {

    val one get() = ONE

    val zero get() = ZERO

    private val ONE = 1

    private val ZERO = 0
}
