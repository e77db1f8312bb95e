/*
 * Holds the JSON key that JsBridge reads to pick the page's requested action.
 */
package com.example.config.web

object ActionKey {
    val actionKey = "action"
}
