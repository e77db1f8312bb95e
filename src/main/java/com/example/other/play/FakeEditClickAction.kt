/*
 * Click handler for the read-only CannotInputEditText. It ignores the clicked field and has the
 * listener's activity show its input dialog.
 */
package com.example.other.play

import com.example.config.view.CannotInputEditText

class FakeEditClickAction(private val videoListener: PlayVideoListener) : (CannotInputEditText) -> Unit {
    fun onFakeEditClick(input: CannotInputEditText) {
        videoListener.activity.showInputDialog()
    }

    override fun invoke(p1: CannotInputEditText) {
        onFakeEditClick(p1)
    }
}
