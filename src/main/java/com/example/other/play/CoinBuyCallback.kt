/*
 * Billing purchase callback that posts a CHARGE_VIP event on the RxBus only when the bought id is
 * 0; failures are ignored.
 */
package com.example.other.play

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

class CoinBuyCallback internal constructor() : BillingRepository.BuyCallBack {
    override fun buySuccess(countId: Int) {
        if (countId == 0) {
            RxBus.get().post("CHARGE_VIP", "");
        }
    }

    override fun buyFailed(reason: String) {
    }
}
