package com.example.config.model

import java.io.Serializable

/** An AdMob ad slot (held by AdMobLoadModel). */
class AdMobModel : Serializable
