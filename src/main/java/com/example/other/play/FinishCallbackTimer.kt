/*
 * Countdown timer over duration at the given interval that ignores each tick and runs finishAction
 * once the countdown finishes.
 */
package com.example.other.play

import android.annotation.SuppressLint
import android.os.CountDownTimer

class FinishCallbackTimer internal constructor(
    private val finishAction: () -> Unit,
    tick: Long,
    duration: Long,
    interval: Long
) : CountDownTimer(duration, interval) {

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        finishAction()

    }
}
