package com.example.config

import java.math.BigDecimal
import java.math.RoundingMode

/** Prices as the store shows them. */
object PriceUtils {
    /** Two decimals, half up: "4.99" stays, "5.0" gives "5.00"; text that is no number is shown as it is. */
    fun formatPrice(price: String): String =
        price.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)?.toPlainString() ?: price
}
