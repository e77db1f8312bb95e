package com.example.config.model

import java.io.Serializable

/** A girl's videos handed to the player page as one extra. */
class PlayVideos(val videos: ArrayList<Video>?) : Serializable
