package com.example.config.config

/** Where a live room was opened from, as LiveRoomRouter passes it on to the room. */
object LiveRoomSources {
    /** Opened from a deep link (a push or a popup). */
    fun getLinkSource(): String = LINK

    /** A card of the meet screen's lists. */
    val fromRecommend get() = FROM_RECOMMEND

    /** The I-like tab's grid of recommended girls. */
    val likeRecommend get() = LIKE_RECOMMEND

    /** The party list. */
    val party get() = PARTY

    private const val LINK = "link"

    private const val FROM_RECOMMEND = "recommend"

    private const val LIKE_RECOMMEND = "like_recommend"

    private const val PARTY = "party"
}
