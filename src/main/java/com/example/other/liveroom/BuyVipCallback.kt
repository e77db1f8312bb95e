package com.example.other.liveroom

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

/** Purchase callback of the VIP and coins purchase popup. */
class BuyVipCallback(private val activity: LiveRoomActivity) : BillingRepository.BuyCallBack {
    override fun buySuccess(unlockType: Int) {
        activity.setCameraOn(true)
        // Every success turns the camera on; only unlock type 0 posts CHARGE_VIP.
        if (unlockType == 0) {
            RxBus.get().post("CHARGE_VIP", "")
        }
    }

    override fun buyFailed(reason: String) {
    }
}
