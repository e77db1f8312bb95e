/*
 * Exposes two initialization event-name strings through read-only properties.
 */
package com.example.config.log.umeng.log

object InitLogEvents {
    private const val INITIALIZE_START = "INITIALIZE_START"
    val initializeStart: String
        get() = INITIALIZE_START

    private const val INITIALIZE_RESULT = "INITIALIZE_RESULT"
    val initializeResult: String
        get() = INITIALIZE_RESULT

}
