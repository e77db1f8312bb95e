package com.example.config.model

import java.io.Serializable

/** Answer of the remote config fetch. */
class ConfigModel(
    val code: Int = 0,
    val msg: String? = null,
    val data: ConfigData
) : Serializable
