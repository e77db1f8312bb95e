package lover.heart.date.sweet.sweetdate.spin

import com.example.config.BillingRepository
import com.example.config.BusAction
import com.hwangjr.rxbus.RxBus

/**
 * The spin screen's limited offer: once bought, the offer's countdown ends everywhere
 * (HAS_BUY_SPECIAL); a failed purchase leaves the offer as it is.
 */
class BuyResultCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(amount: Int) {
        RxBus.get().post(BusAction.HAS_BUY_SPECIAL, amount.toString())
    }

    override fun buyFailed(reason: String) {}
}
