/*
 * Date and duration formatting helpers, plus a midnight check read from the default SpUtils store.
 */
package com.example.config

import com.example.config.config.AppConfigKeys
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    /**
     * 3,600,000 ms is one hour.
     */
    private val ONE_HOUR_MILLIS = 3600000

    //上次记录早于当天 0 点时返回当天 0 点时间，否则返回 -1
    val midnightMillis: Long
        get(){
            // Today's local midnight is built from the calendar's date and parsed back to millis,
            // then compared with the long stored under AppConfigKeys.getDateKey().
            val checkTime = SpUtils.getInstances().getLong(AppConfigKeys.getDateKey(), 0)
            val calendar = Calendar.getInstance()
            val formatter =  SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
            val sb = StringBuilder()
            sb.append(calendar[Calendar.YEAR]).append("-")
                    .append(calendar[Calendar.MONTH] + 1).append("-")
                    .append(calendar[Calendar.DAY_OF_MONTH]).append(" ")
                    .append("00:00:00")
            val date = formatter.parse(sb.toString())
            // If midnight is later than a stored non-zero time, midnight is returned; a stored 0
            // returns -1. Otherwise, when the int under the same key exceeds
            // CommonConfig.instance.getCnt10(), that key is reset to 0 before -1 is returned.
            return when{
                date.time > checkTime ->{
                    if (checkTime != 0L)
                        date.time
                    else return -1
                }
                SpUtils.getInstances().getInt(AppConfigKeys.getDateKey(), 0) >
                        CommonConfig.instance.getCnt10() -> {
                    SpUtils.getInstances().putInt2(AppConfigKeys.getDateKey(), 0)
                    -1
                }
                else -> -1
            }
        }

    /**
     * True only when time is strictly more than 86,400,000 ms in the past.
     */
    fun isMoreThanOneDay(time: Long):Boolean = System.currentTimeMillis() - time > 24 * 60 * 60 * 1000


    /**
     * Uses 24-hour HH and formats in the default time zone, like the other formatters here.
     */
    fun formatHourMinute(time:Long):String{
        val sdf = SimpleDateFormat("HH:mm")
        return sdf.format(time)
    }

    fun formatMinuteSecond(time:Long):String{
        val sdf = SimpleDateFormat("mm:ss")
        return sdf.format(time)
    }


    fun getOneHourMillis():Int{
        return ONE_HOUR_MILLIS
    }

    fun formatDateTime(time:Long):String{
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dt = Date(time)
        return sdf.format(dt);
    }

    fun formatDate(time:Long):String{
        val sdf = SimpleDateFormat("yyyy.MM.dd")
        val dt = Date(time)
        return sdf.format(dt);
    }

    fun formatDateTimeDots(time:Long):String{
        val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        val dt = Date(time)
        return sdf.format(dt);
    }

    /**
     * n is a count of seconds. Zero or negative gives "00:00", and under an hour gives mm:ss, so
     * 125 gives "02:05". Longer values give hh:mm:ss: 3725 gives 62 minutes, which is 1 hour and 2
     * minutes, with 5 seconds left, so "01:02:05". Anything over 99 hours is clamped to
     * "99:59:59".
     */
    fun formatDuration(n: Int): String {
        var ss = "00:00"
        if (n > 0) {
            val minutes = n / 60
            var min: Int
            var sec: Int
            if (minutes < 60) {
                min = minutes
                sec = n % 60
                ss = padTwoDigits(min) + ":" + padTwoDigits(sec)
            } else {
                val hour: Int = minutes / 60
                if (hour > 99)
                    return "99:59:59"
                min = minutes % 60
                sec = n - hour * 3600 - min * 60
                ss = (padTwoDigits(hour) + ":" + padTwoDigits(min)
                        + ":" + padTwoDigits(sec))
            }
        }
        return ss
    }

    /**
     * Only 0 to 9 get a leading zero. Negative numbers and numbers of 10 or more are returned
     * unchanged.
     */
    fun padTwoDigits(i: Int):String {
        return if (i in 0..9) "0" + Integer.toString(i) else "" + i
    }

}
