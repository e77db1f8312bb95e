package com.example.config.model

/** A pay order made by the server: the pay page to open. */
data class PayOrderModel(val url: String? = null)
