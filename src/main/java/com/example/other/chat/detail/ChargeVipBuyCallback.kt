/*
 * Billing callback that posts an empty CHARGE_VIP event on RxBus only when the result is zero;
 * failures do nothing.
 */
package com.example.other.chat.detail

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

internal class ChargeVipBuyCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(i: Int) {
        if (i != 0) return
        RxBus.get().post("CHARGE_VIP", "")
    }

    override fun buyFailed(reason: String) {

    }
}
