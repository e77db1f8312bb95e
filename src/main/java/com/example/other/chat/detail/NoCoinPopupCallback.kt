/*
 * Buy callback that posts "CHARGE_VIP" with an empty payload on RxBus only when buySuccess reports
 * errorCode 0; failures are ignored.
 */
package com.example.other.chat.detail

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

internal class NoCoinPopupCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(errorCode: Int) {
        if (errorCode == 0) {
            RxBus.get().post("CHARGE_VIP", "")
        }
    }

    override fun buyFailed(reason: String) {
        // Intentionally empty
    }
}
