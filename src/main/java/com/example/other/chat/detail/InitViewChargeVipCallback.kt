/*
 * Buy callback that posts "CHARGE_VIP" with an empty payload on RxBus when errorCode is 0, and
 * ignores failures.
 */
package com.example.other.chat.detail

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

internal class InitViewChargeVipCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(errorCode: Int) {
        if (errorCode == 0) {
            RxBus.get().post("CHARGE_VIP", "")
        }
    }

    override fun buyFailed(reason: String) {}
}
