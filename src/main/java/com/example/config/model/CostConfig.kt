package com.example.config.model

import java.io.Serializable

/** Cost settings of the remote config. */
class CostConfig : Serializable
