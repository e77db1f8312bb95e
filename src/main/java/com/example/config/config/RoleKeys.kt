/*
 * Holds the host role string, capitalized, read through a getter.
 */
package com.example.config.config

object RoleKeys {

    val host get() = HOST

    private val HOST = "Host"
}
