/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null for null
 * input.
 */
package com.example.config

import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {

    private val algorithm = "MD5"

    private fun toHexString(bs: ByteArray): String {
        val bigInt = BigInteger(1, bs)
        // Signum 1 reads the bytes as unsigned, and %032x zero-pads so leading zero bytes are not
        // lost.
        return String.format("%032x", bigInt)
    }

    fun getDigest(algorithm: String): MessageDigest {
        return try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e.message)
        }
    }

    @Throws(IOException::class)
    fun md5(inStr: String?): String? {
        inStr ?: return null

        val md5 = getDigest(algorithm)
        md5.update(inStr.toByteArray())
        val digest = md5.digest()
        return toHexString(digest)
    }
}
