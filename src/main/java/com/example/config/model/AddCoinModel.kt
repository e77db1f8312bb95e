package com.example.config.model

/** A free-coin task row of the coin store: its row type, title, button text, reward, task id and a note. */
data class AddCoinModel(
    val type: Int,
    val title: String,
    val btn: String,
    val num: Int,
    val id: Int,
    val desc: String
)
