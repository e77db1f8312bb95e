package com.example.config.base

import com.example.config.CommonConfig

/** The running call as the rest of the app sees it; [end] clears it. */
class CallSession private constructor() {

    fun end() {
        CommonConfig.getInstance().resetCallState()
        com.example.config.VideoCallState.setActive(false)
    }

    companion object {
        val instance = CallSession()
    }
}
