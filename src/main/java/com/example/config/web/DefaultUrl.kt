/*
 * Holds a fixed web page address kept as a default URL.
 */
package com.example.config.web

object DefaultUrl {

    val DEFAULT_URL =  "http://webapp.example/index.html"
}
