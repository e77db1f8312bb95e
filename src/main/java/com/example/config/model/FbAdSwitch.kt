package com.example.config.model

import java.io.Serializable

/** One Facebook ad switch entry of the remote config. */
class FbAdSwitch : Serializable
