/*
 * Holds the two live status strings, capitalized unlike most keys, so comparisons must match case.
 */
package com.example.config.config

object LiveStatusKeys {

    val living get() = LIVING

    val liveEnd get() = LIVE_END

    private val LIVING = "Living"

    private val LIVE_END = "LiveEnd"
}
