/*
 * Reports a purchase amount to the Facebook app events SDK, always in US dollars.
 */
package com.example.config.log.umeng.log

import com.example.config.App2
import com.facebook.appevents.AppEventsLogger
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.util.Currency

object FacebookPurchaseLogger {
    fun logPurchase(amount: Double) {
        try {
            AppEventsLogger.newLogger(App2.AppContext.getContext()).logPurchase(BigDecimal(amount),Currency.getInstance("USD"))
        } catch (e: Exception) {
            // Any exception goes to Umeng error reporting instead of reaching the caller.
            MobclickAgent.reportError(App2.AppContext.getContext(), e)
        }
    }
}
