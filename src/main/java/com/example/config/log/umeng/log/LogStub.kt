/*
 * Accepts a value and a key and does nothing with either.
 */
package com.example.config.log.umeng.log

object LogStub {

    fun logValue(value: Double, key: String?) {
    }
}
