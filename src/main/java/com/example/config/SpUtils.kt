/*
 * Key-value store with one cached instance per store name. It is backed by MMKV and offers typed
 * getters and setters, plus lists kept as Gson JSON arrays. When an instance for a name is first
 * built, entries in the platform SharedPreferences file of that name are imported into MMKV, and
 * that file is then cleared, so all later reads and writes go through MMKV. Every writer takes a
 * commit flag: true writes synchronously with commit(), while false queues the write with apply().
 */
package com.example.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("ApplySharedPref")
class SpUtils private constructor(spName:String, mode:Int) {

    companion object {
        /**
         * Keyed by the store name after blank names are replaced with "spUtils".
         */
        private val instances = ConcurrentHashMap<String, SpUtils>()
        val default: SpUtils
            get() = getInstance("")

        fun getInstances(): SpUtils = default

        /**
         * A null-equivalent, empty or whitespace-only name maps to "spUtils", so default,
         * getInstances() and getInstance("  ") all return the same instance.
         */
        fun getInstance(spName:String = "", mode:Int = Context.MODE_PRIVATE):SpUtils {
            var spName = spName
            if (isBlank(spName)) {
                spName = "spUtils"
            }
            var instance: SpUtils? = instances[spName]
            if (instance == null) {
                instance = SpUtils(spName, mode)
                instances[spName] = instance
            }
            return instance
        }

        /**
         * True for null, for an empty string and for a string made only of whitespace.
         */
        private fun isBlank(s: String?): Boolean {
            if (s == null) {
                return true
            }
            val length = s.length
            for (i in 0 until length) {
                if (!Character.isWhitespace(s[i])) {
                    return false
                }
            }
            return true
        }
    }

    private val prefs : SharedPreferences
    init {
        //加载
        val sp = MMKV.mmkvWithID(spName, mode)
        val old = App2.AppContext.getContext().getSharedPreferences(spName, mode)
        // importFromSharedPreferences returns the number of entries it imported. The old file is
        // cleared only when that number is above zero, so an empty old file is left untouched.
        sp.importFromSharedPreferences(old).let {
            if (it > 0) {
                Logger.log("SPUtiils", "spName:$spName importSize :$it")
                old.edit().clear().commit()
            } else {
                Logger.log("SPUtiils", "spName:$spName importSize :$it")
            }
        }
        prefs = sp
    }

    fun getBoolean(key:String, defaultValue:Boolean = false):Boolean = prefs.getBoolean(key, defaultValue)

    /**
     * Reads the JSON array string stored under key and decodes each element to cls. A missing key
     * or an empty string gives an empty list, which also covers the "" that putList writes for an
     * empty list.
     */
    fun <T : Any> getList(key: String?, cls: Class<T>?): List<T> {
        val list: MutableList<T> = ArrayList()
        val strJson = prefs.getString(key, null)
        if (TextUtils.isEmpty(strJson)) {
            return list
        }
        val gson = Gson()
        val array = JsonParser().parse(strJson).asJsonArray
        for (elem in array) {
            list.add(gson.fromJson(elem, cls))
        }
        return list
    }

    fun getInt(key:String, defaultValue:Int):Int = prefs.getInt(key, defaultValue)

    fun getLong(key:String, defaultValue:Long = -1):Long = prefs.getLong(key, defaultValue)

    fun getString(key:String, defaultValue:String = "") = prefs.getString(key, defaultValue)

    fun putInt2(key:String, value:Int, commit:Boolean = false) {
        if (commit) prefs.edit().putInt(key, value).commit()
        else prefs.edit().putInt(key, value).apply()
    }

    fun putLong2(key:String, value:Long, commit:Boolean = false) {
        if (commit) prefs.edit().putLong(key, value).commit()
        else prefs.edit().putLong(key, value).apply()
    }

    fun putString2(key:String, value:String, commit:Boolean = false) {
        if (commit) prefs.edit().putString(key, value).commit()
        else prefs.edit().putString(key, value).apply()
    }

    /**
     * A null or empty list is stored as "" rather than "[]". getList reads both forms back as an
     * empty list.
     */
    fun <T : Any> putList(key: String?, list: List<T>?, commit: Boolean = false) {
        val edit: SharedPreferences.Editor = prefs.edit()
        if (list == null || list.size <= 0) {
            if (commit) {
                prefs.edit().putString(key, "").commit()
            } else {
                prefs.edit().putString(key, "").apply()
            }
            return
        }
        val gson = Gson()
        val jsonArray = gson.toJson(list)
        if (commit) {
            prefs.edit().putString(key, jsonArray).commit()
        } else prefs.edit().putString(key, jsonArray).apply()
    }

    fun putBoolean2(key:String, value:Boolean, commit:Boolean = false) {
        if (commit) prefs.edit().putBoolean(key, value).commit()
        else prefs.edit().putBoolean(key, value).apply()
    }
}
