/*
 * Keeps two fixed event-name strings together as shared constants in one object.
 */
package com.example.config.web

object JsEventNames {
    val buyPop = "buy_pop"
    val updateCoins = "update_coins"
}
