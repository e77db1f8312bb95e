package com.example.config.model

/** A page of a girl's videos. */
class VideoList(val code: Int = 0, val itemList: ArrayList<Video>? = null)
