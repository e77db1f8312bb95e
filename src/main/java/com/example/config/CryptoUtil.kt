/*
 * Decrypts Base64 text that was encrypted with AES. decryptAes decodes the input and builds the
 * key through createKeySpec. It then decrypts in ECB mode with PKCS5 padding and reads the result
 * as UTF-8. On any failure it logs the exception and returns null instead of throwing.
 */
package com.example.config

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object CryptoUtil {
    private val TAG =
        CryptoUtil::class.java.simpleName + " --> "

    private val CHARSET_UTF8 = StandardCharsets.UTF_8

    private fun logError(e: Exception) {
        e.printStackTrace()
        Logger.log(TAG, TAG + e.toString())
    }

    /**
     * Appends padChar (n minus the length) times; a string already n or more characters long comes
     * back unchanged.
     */
    private fun padRight(s: String, n: Int, padChar: String): String {
        return if (s.length >= n) {
            s
        } else {
            val sb = StringBuilder(s)
            for (i in 0 until n - s.length) {
                sb.append(padChar)
            }
            sb.toString()
        }
    }

    fun decodeBase64(data: String?): ByteArray {
        return Base64.decode(data, Base64.NO_WRAP)
    }

    fun decryptAes(base64Str: String?, secretKey: String): String? {
        try {
            val data = decodeBase64(base64Str)
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")

            val keySpec = createKeySpec(secretKey)

            cipher.init(Cipher.DECRYPT_MODE, keySpec)

            val decrypted = cipher.doFinal(data)
            return String(decrypted, CHARSET_UTF8)

        } catch (e: Exception) {
            logError(e)
            return null
        }
    }

    /**
     * Keys shorter than 32 characters are padded with '0', so "abc" becomes "abc" plus 29 zeros,
     * giving 32 UTF-8 bytes and a 256-bit key. Longer keys are used as they are, and their byte
     * count decides whether cipher.init accepts them.
     */
    fun createKeySpec(secretKey: String): SecretKeySpec {
        var paddedSecretKey = secretKey
        if (paddedSecretKey.length < 32) {
            paddedSecretKey = padRight(paddedSecretKey, 32, "0")
        }

        val keyStrBytes = paddedSecretKey.toByteArray(CHARSET_UTF8)

        return SecretKeySpec(keyStrBytes, "AES")
    }
}
