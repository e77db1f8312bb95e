package com.example.config.log.umeng.log

/**
 * Two result values, "success" and "failed", exposed through read-only getters.
 */
object ResultLogValues {
    private const val SUCCESS = "success"
    val success: String
        get() = SUCCESS

    private const val FAILED = "failed"
    val failed: String
        get() = FAILED

}
