package com.example.config

import java.util.Locale

/**
 * Shows a girl's country. A girl without a locale gets one picked from her id, so the same girl
 * always shows the same country.
 */
object LocaleFormatter {
    private val fallbackCountries = listOf("US", "BR", "CO", "PH", "IN", "MX")

    /** The country code of [locale] ("pt_BR" or "BR"), else the one picked from [id]. */
    fun countryCode(locale: String?, id: String?): String {
        val code = locale?.substringAfterLast('_')?.substringAfterLast('-')?.uppercase(Locale.ROOT)
        if (!code.isNullOrBlank()) return code
        return fallbackCountries[Math.floorMod((id ?: "").hashCode(), fallbackCountries.size)]
    }

    /** The country's English name, e.g. "Brazil". */
    fun getCountryName(locale: String?, id: String?): String {
        val code = countryCode(locale, id)
        return Locale("", code).getDisplayCountry(Locale.ENGLISH).ifBlank { code }
    }

    /** The flag shown beside the country (one plain flag for every country). */
    fun getFlagRes(locale: String?, id: String?): Int = R.drawable.icon_flag_default

    /** The country as a location line. */
    fun formatLocale(locale: String?, id: String?): String = getCountryName(locale, id)

    /** The country as an area label. */
    fun formatArea(locale: String?, id: String?): String = getCountryName(locale, id)
}
