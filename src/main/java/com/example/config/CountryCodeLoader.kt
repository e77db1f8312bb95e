/*
 * Reads the bundled country_dail_code.json asset into one string for callers to parse, joining its
 * lines with no separator between them and stopping at the first empty line.
 */
package com.example.config

import android.content.Context

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * 加载本地国家代码表
 */
object CountryCodeLoader {

    fun readDialCodeJson(context: Context): String {
        val stringBuffer = StringBuffer()
        val assetManager  = context.getAssets()
        var bf: BufferedReader? = null
        var isr:InputStreamReader? = null
        var inputStream:InputStream?=null
        try {
            inputStream = assetManager.open("country_dail_code.json")
            isr = InputStreamReader(inputStream)
            bf = BufferedReader(isr)
            var line:String?
            line = bf.readLine()
            // An empty line ends the loop just as end of file does, so any content after a blank
            // line is never returned.
            while (line!=null && line.isNotEmpty()) {
                stringBuffer.append(line)
                line = bf.readLine()
            }
        } catch (e:Exception) {
            // Errors are printed, not thrown: a missing asset yields an empty string, and a
            // failure partway through returns the lines read so far.
            e.printStackTrace()
        } finally {
            try {
                bf?.close()
                isr?.close()
                inputStream?.close()
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }

        return stringBuffer.toString()

    }
}
