package com.example.config.model

import java.io.Serializable

/** Redirection of the remote config: the package the app should move users to. */
class RedirectModel(val bundleId: String? = null) : Serializable
