/*
 * Names the party and videoChat chat types; videoChat is copied once at init.
 */
package com.example.config.config

object ChatTypeKeys {

    val party get() = PARTY

    private val VIDEO_CHAT = "videoChat"

    private val PARTY = "party"

    val videoChat = VIDEO_CHAT
}
