/*
 * Price entry whose fields are all mutable, nullable and default to null, so it can be built empty
 * and filled later.
 */
package com.example.config.model

data class PayListItem(
    var type: String? = null,
    var isDefault: Boolean? = null,
    var isRec:Boolean? = null,
    var extraCoins: Int? = null,
    var offPrice: Double? = null,
    var price: Double? = null
)
