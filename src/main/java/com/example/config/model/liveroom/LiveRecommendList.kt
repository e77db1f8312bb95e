package com.example.config.model.liveroom

/** A page of live rooms. */
class LiveRecommendList {
    var itemList: ArrayList<LiveRecommendItem>? = null
}
