/*
 * Serializable holder for temporary Aliyun credentials and their expiry; the first four fields
 * have internal setters, so only code in the same module can write them.
 */
package com.example.config.model

import java.io.Serializable

/**
 * 阿里云临时token
 */
class GetAliTokenResult : Serializable {

    /**
     * 安全令牌
     */
    var securityToken: String? = null
        /**
         * Outside the module this property is read-only.
         */
        internal set

    /**
     * 密钥
     */
    var accessKeySecret: String? = null
        internal set

    /**
     * ID
     */
    var accessKeyId: String? = null
        internal set

    /**
     * 过期时间
     */
    var expiration: String? = null
        /**
         * Unlike expirationTime, this has no default and stays null until set.
         */
        internal set

    /**
     * token存活时间
     */
    var expirationTime: Long? = -1L

    /**
     * expiration and expirationTime are left out of the printed text.
     */
    override fun toString(): String {
        // Each '\''.toString() turns a Char into a String before it is appended.
        return "GetAliTokenResult{" +
                " securityToken='" + securityToken + '\''.toString() +
                ", accessKeySecret='" + accessKeySecret + '\''.toString() +
                ", accessKeyId=" + accessKeyId +
                '}'.toString()
    }
}
