package com.example.config

/** Whether a call screen is open, for parts that must not disturb a call. */
object VideoCallState {
    @Volatile
    private var active = false

    fun setActive(value: Boolean) {
        active = value
    }

    fun isActive(): Boolean = active
}
