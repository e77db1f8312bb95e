package com.example.config.log.umeng.log

/**
 * Exposes the constant "video_call" through the read-only name property.
 */
object VideoCallConst {
    private const val VIDEO_CALL = "video_call"

    val name: String
        get() = VIDEO_CALL
}
