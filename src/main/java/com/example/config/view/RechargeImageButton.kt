package com.example.config.view

import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * The recharge shortcut. While a special offer runs it counts down to the offer's end (HH:mm:ss)
 * and is ready to open the offer; otherwise it shows its plain label.
 */
class RechargeImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var timer: CountDownTimer? = null
    private var label: CharSequence = ""
    private var countingDown = false
    private var endAt = 0L

    init {
        label = text ?: ""
    }

    /** Counts [ms] down; a time already past leaves the plain label. */
    fun setCountDown(ms: Long) {
        cancelCountDown()
        if (ms <= 0) return
        countingDown = true
        endAt = SystemClock.elapsedRealtime() + ms
        timer = object : CountDownTimer(ms, 1000) {
            override fun onTick(left: Long) {
                val s = left / 1000
                text = String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    fun isCountingDown(): Boolean = countingDown

    /** A tap opens the offer only while its countdown runs. */
    fun isReadyToBuy(): Boolean = countingDown

    fun cancelCountDown() {
        timer?.cancel()
        timer = null
        countingDown = false
    }

    /** Back to the plain label (after the offer was bought or ran out). */
    fun reset() {
        cancelCountDown()
        text = label
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (countingDown) {
            val left = endAt - SystemClock.elapsedRealtime()
            if (left > 0) setCountDown(left) else reset()
        }
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
