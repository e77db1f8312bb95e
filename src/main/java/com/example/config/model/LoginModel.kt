package com.example.config.model

/** Answer of the phone login: code 0 with the account's udid, otherwise a code and [desc]. */
class LoginModel(
    val code: Int = 0,
    val udid: String? = null,
    val desc: String? = null
)
