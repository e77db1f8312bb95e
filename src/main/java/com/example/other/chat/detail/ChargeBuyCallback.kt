/*
 * Billing callback that, only on a zero result, posts an empty CHARGE_VIP event on RxBus and then
 * reopens the message's detail in the fragment; failures do nothing.
 */
package com.example.other.chat.detail

import com.example.config.BillingRepository
import com.example.config.model.ChatItem
import com.hwangjr.rxbus.RxBus

internal class ChargeBuyCallback(private val owner: InitViewItemListener, private val msg: ChatItem) : BillingRepository.BuyCallBack {
    override fun buySuccess(i: Int) {
        if (i != 0) return
        RxBus.get().post("CHARGE_VIP", "")
        owner.fragment.showItemDetail(msg)
    }

    override fun buyFailed(reason: String) {

    }
}
