/*
 * Gives the string forms of the true and false flags through getters.
 */
package com.example.config.config

object FlagKeys {

    val falseFlag: String get() = FALSE_FLAG

    val trueFlag: String get() = TRUE_FLAG


    private val TRUE_FLAG = "trueflag"

    private val FALSE_FLAG = "falseflag"
}
