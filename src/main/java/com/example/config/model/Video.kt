package com.example.config.model

import java.io.Serializable

/** One video of a girl's page: a cover picture, the file to play and its tags. */
class Video(
    val id: Long = 0,
    val coverUrl: String? = null,
    val playUrl: String? = null,
    val duration: Int = 0,
    val tagList: ArrayList<Tag>? = null
) : Serializable {
    /** A topic tag of a video. */
    class Tag(val name: String = "") : Serializable
}
