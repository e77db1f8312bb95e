package com.example.config.config

/**
 * The home tab names as the server lists them, lowercased: HomeFragment compares each listed
 * name's lowercase form with these.
 */
object TabNameKeys {
    fun getSpin() = "spin"
    fun getLove() = "love"
    fun getRecommend() = "recommend"
    fun getCall() = "call"
    fun getMeet() = "meet"
    fun getRank() = "rank"
    fun getMeetTab() = "meettab"
    fun getProfile() = "profile"
    fun getMessage() = "message"
}
