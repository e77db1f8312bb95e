package com.example.config.view.keyboard

/** Told when the soft keyboard opens or closes: its height (0 when closed) and the screen orientation. */
interface AnimationStateListener {
    fun onSoftKeyboardChange(height: Int, orientation: Int)
}
