package com.example.config

import java.util.Locale

/** Place names for the country codes the server gives girls. */
object LocaleUtil {
    /** The country's English name for [locale] (e.g. "BR" -> "Brazil"); the code itself when unknown, "" when blank. */
    fun getLocationText(locale: String?, authorId: String?): String {
        if (locale.isNullOrBlank()) return ""
        val name = Locale("", locale.trim()).getDisplayCountry(Locale.ENGLISH)
        return if (name.isNullOrBlank()) locale else name
    }
}
