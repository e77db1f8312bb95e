/*
 * A white, centered text view on a clock background that counts down whole seconds with a
 * CountDownTimer, hides itself when the count ends and then runs an optional callback.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import com.example.config.R
import com.example.config.SystemUtil

class LiveClockView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr) {
    var countDownClock: CountDownTimer? = null
    fun cancelCountDown() {
        countDownClock?.cancel()
    }

    /**
     * A total of zero or less returns at once and leaves any running timer untouched; otherwise
     * the old timer is cancelled first so that only one timer writes the text.
     */
    fun startCountDown(totalSeconds: Int, finishCallback: (() -> Unit)? = null) {
        if (totalSeconds <= 0) {
            return;
        }
        text = totalSeconds.toString()
        countDownClock?.cancel()
        countDownClock = object : CountDownTimer(totalSeconds * 1000L, 1000L) {
            override fun onFinish() {
                visibility = View.INVISIBLE
                finishCallback?.invoke()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining time, so 4999 ms shows 4.
                text = "${millisUntilFinished / 1000L}"
            }
        }

        countDownClock?.start()
    }

    init {
        setBackgroundResource(R.drawable.icon_clock)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemUtil.sp2px(12f))
        setPadding(SystemUtil.dp2px(6F), SystemUtil.dp2px(8F), 0, 0)
    }
}
