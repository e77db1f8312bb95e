/*
 * Sends purchase events to Firebase Analytics with a fixed parameter set. The amount goes in as
 * both price and value, USD as the currency, the product ID as both item ID and item name, and
 * quantity is always 1. logPay uses the purchase event name, while the two first-pay methods use
 * the first-purchase name. Each of these three methods also writes a log line.
 */
package com.example.config

import android.os.Bundle
import com.example.config.log.umeng.log.PurchaseEventNames
import com.example.config.model.SkuModel
import com.google.firebase.analytics.FirebaseAnalytics

object PurchaseAnalytics {

    fun logPay(amount: Double, id: String) {
        val params = Bundle().apply {
            putDouble("price", amount)
            putDouble("value", amount)
            putString("currency", "USD")
            putString("item_id", id)
            putString("item_name", id)
            putInt("quantity", 1)
        }
        // The app-wide context from App2 is used, so callers need no Context of their own.
        FirebaseAnalytics.getInstance(App2.AppContext.getContext()).logEvent(PurchaseEventNames.purchaseName, params)
        Logger.log(PurchaseAnalytics::class.java.simpleName, "pay")
    }

    fun logFirstPay(amount: Double, id: String) {
        val params = Bundle().apply {
            putDouble("price", amount)
            putDouble("value", amount)
            putString("currency", "USD")
            putString("item_id", id)
            putString("item_name", id)
            putInt("quantity", 1)
        }
        FirebaseAnalytics.getInstance(App2.AppContext.getContext()).logEvent(PurchaseEventNames.firstPurchaseName, params)
        Logger.log(PurchaseAnalytics::class.java.simpleName, "first pay")
    }

    fun logFirstPayWithSku(sku: SkuModel?) {
        val params = Bundle().apply {
            // A null sku still sends the first-purchase event, carrying only the quantity
            // parameter.
            sku?.let {
                putDouble("price", it.price)
                putDouble("value", it.price)
                putString("currency", "USD")
                putString("item_id", it.goodsId)
                putString("item_name", it.goodsId)
            }
            putInt("quantity", 1)
        }
        FirebaseAnalytics.getInstance(App2.AppContext.getContext()).logEvent(PurchaseEventNames.firstPurchaseName, params)
        Logger.log(PurchaseAnalytics::class.java.simpleName, "first pay")
    }

    fun trackSkuStart(sku: SkuModel?, eventName: String) {
    }

    fun trackSkuEnd(sku: SkuModel?, eventName: String) {
    }
}
