package com.example.config

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** Checks phone numbers typed by the user (login, WhatsApp number) with libphonenumber's metadata. */
object PhoneValidator {
    /**
     * Whether [phone] is a valid number. [country] is the ISO region (e.g. "BR") of a number typed
     * without its "+" country code; a number with "+" is checked against its own country code.
     */
    @JvmStatic
    fun isValid(phone: String, country: String): Boolean {
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.isValidNumber(util.parse(phone, country.uppercase()))
        } catch (e: NumberParseException) {
            false
        }
    }
}
