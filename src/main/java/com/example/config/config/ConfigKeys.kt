package com.example.config.config

/** Payloads of the "NETWORK_CHANGE" bus event. */
object ConfigKeys {
    const val networkAvailable = "network_available"
    const val networkUnavailable = "network_unavailable"
}
