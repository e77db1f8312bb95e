/*
 * Throttles clicks per view by keeping the allowed interval and the last accepted click time as
 * view tags. setSingleClickListener stores the interval, then runs its block only for clicks that
 * checkClickAllowed accepts.
 */
package com.example.config

import android.view.View


/** 判断是否在有效时间内 */
fun isClickAllowed(view: View): Boolean = checkClickAllowed(view)

private fun <T : View> T.getClickInterval(): Long = if (getTag(R.id.common_no_multi_click_i_interval) != null) {
    getTag(R.id.common_no_multi_click_i_interval) as Long
} else {
    1000L
}

/**
 * With no stored time the gap is now plus 1001 ms, so the first click passes.
 */
private fun <T : View> T.getLastClickTime(): Long = if (getTag(R.id.common_no_multi_click_i_time) != null) {
    getTag(R.id.common_no_multi_click_i_time) as Long
} else {
    -1001L
}

private fun <T : View> checkClickAllowed(view: T): Boolean {
    val currentClickTime = System.currentTimeMillis()
    val clickIntervalTime = view.getClickInterval()
    // Rejected taps don't move the stored time: with 1000 ms, taps at t, t+600 and t+1000 run,
    // skip and run.
    return if (currentClickTime - view.getLastClickTime() >= clickIntervalTime) {
        view.setLastClickTime(currentClickTime)
        true
    } else false
}

private fun <T : View> T.setClickInterval(interval: Long) = setTag(R.id.common_no_multi_click_i_interval, interval)

private fun <T : View> T.setLastClickTime(time: Long) = setTag(R.id.common_no_multi_click_i_time, time)


fun <T : View> T.setSingleClickListener(clickIntervalTime: Long = 1000L, block: (T) -> Unit) {
    setClickInterval(clickIntervalTime)
    setOnClickListener { v ->
        if (isClickAllowed(this)) { block(v as T) }
    }
}
