package com.example.config

import java.util.Locale

/**
 * Checks a phone number typed with its "+" and dial prefix, e.g. "+15551234567".
 */
object PhoneValidator {

    /**
     * True for "+" and 8 to 15 digits (the first not 0) that start with a known dial prefix and
     * leave at least 6 digits after it. The prefix of [country] (an ISO code) is tried first.
     */
    fun isValid(phone: String, country: String): Boolean {
        if (!phone.startsWith("+")) return false
        val digits = phone.substring(1)
        if (digits.length !in 8..15 || !digits.all { it in '0'..'9' } || digits[0] == '0') return false
        val prefixes = CommonConfig.instance.pageParams
        val own = prefixes[country.uppercase(Locale.ROOT)]
        val prefix = own?.takeIf { phone.startsWith(it) }
            ?: prefixes.values.filter { phone.startsWith(it) }.maxByOrNull { it.length }
            ?: return false
        return phone.length - prefix.length >= 6
    }
}
