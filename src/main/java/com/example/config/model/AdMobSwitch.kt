package com.example.config.model

import java.io.Serializable

/** One AdMob switch entry of the remote config. */
class AdMobSwitch : Serializable
