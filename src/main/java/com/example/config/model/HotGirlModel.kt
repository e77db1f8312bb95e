package com.example.config.model

/** The server's answer to a hot-girls confirm: the route the app goes to next. */
class HotGirlModel {
    var uri: String? = null
}
