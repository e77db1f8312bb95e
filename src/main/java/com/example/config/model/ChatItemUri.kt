/*
 * Immutable button entry pairing a title with a target uri; either may be null.
 */
package com.example.config.model

data class ChatItemUri(
    /**
     * 按钮名称
     */
    val title: String? = null,
    /**
     * 跳转地址
     */
    val uri: String? = null
)
