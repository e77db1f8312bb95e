/*
 * Holds the two blur action strings, read only through getters over private values.
 */
package com.example.config.config

object BlurActions {
    /**
     * 打码
     */
    val blur get() = BLUR 

     /**
     * 去码
     */
    val remove get() = REMOVE 

    private val BLUR = "blur"
    private val REMOVE = "remove"
}
