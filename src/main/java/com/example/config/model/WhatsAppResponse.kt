package com.example.config.model

/** Answer of the WhatsApp number request: code 0 and the number in data when unlocked. */
class WhatsAppResponse(val code: Int = 0, val data: String? = null)
