package com.example.config.net

import com.example.config.model.DetailModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object GsonProvider {

    private var gson: Gson? = null
    private val plain: Gson by lazy { Gson() }

    /** A Gson without the DetailModel adapter, for DetailDeserializer's own parses. */
    fun getPlainGson(): Gson = plain

    /**
     * Built once on first call and reused. Lenient mode accepts malformed JSON such as unquoted
     * names.
     */
    fun getGson(): Gson {
        if (gson == null) {
            val builder = GsonBuilder()
            builder.setLenient()
            builder.registerTypeAdapter(TypeToken.get(DetailModel::class.java).type, DetailDeserializer())

            gson = builder.create()
        }

        return gson!!
    }

}
