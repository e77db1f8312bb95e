package com.example.config

import java.net.URLEncoder

/** Query strings appended to the web pages the app opens (pay pages, the lucky game). */
object UrlBuilder {
    /** "?k=v&...", the values URL-encoded, with the device id last so the page knows the user. */
    fun buildUrl(params: Map<String, String>): String {
        val all = LinkedHashMap(params)
        all["deviceId"] = DeviceId.deviceId.toString()
        return all.entries.joinToString("&", prefix = "?") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
    }
}
