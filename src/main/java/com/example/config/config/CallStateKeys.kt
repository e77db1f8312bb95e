/*
 * Holds the two call state strings, read only through getters over private values.
 */
package com.example.config.config

object CallStateKeys {

    // 呼叫中或结束后的状态
    val connecting get() = CONNECTING 

    // 接听后 的状态
    val calling get() = CALLING 

    private val CONNECTING = "connecting"

    private val CALLING = "calling"
}
