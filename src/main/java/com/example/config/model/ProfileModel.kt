package com.example.config.model

/** The user's profile as the server holds it (what setProfile saved). */
class ProfileModel(
    val nickname: String? = null,
    val avatar: String? = null,
    val gender: String? = null
)
