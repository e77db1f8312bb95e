/*
 * Holds the event-name strings for a purchase and a first in-app purchase.
 */
package com.example.config.log.umeng.log

object PurchaseEventNames {

    val purchaseName = "purchase"

    val firstPurchaseName = "first_in_app_purchase"

}
