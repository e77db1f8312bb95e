/*
 * Response wrapper holding a numeric code, a Data payload and a msg string, all required.
 */
package com.example.config.model

data class SignInDoneModel(
    val code: Int,
    val `data`: Data,
    val msg: String
)
