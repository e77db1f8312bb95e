package com.example.config.model

import java.io.Serializable

/**
 * One row of a ranking: the user and [charmValue], the coins they received or sent in the ranked
 * period. Girls carry their [authorId] and the coins a minute of a call with them costs
 * ([coinsPerMin]); [girlOnlineStatus] is "Online", "Living" or empty.
 */
class RankItem(
    val udid: String? = null,
    val authorId: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val gender: String? = null,
    val country: String? = null,
    val age: Int = 0,
    val charmValue: Long = 0,
    val girlOnlineStatus: String? = null,
    val coinsPerMin: Int? = null
) : Serializable
