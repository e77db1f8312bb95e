package lover.heart.date.sweet.sweetdate.home

import com.example.config.BillingRepository
import com.example.config.BusAction
import com.hwangjr.rxbus.RxBus

/**
 * The recharge button's limited offer on Home: once bought, the offer's countdown ends
 * (HAS_BUY_SPECIAL); a failed purchase leaves the offer as it is.
 */
class HomeBuyCallBack : BillingRepository.BuyCallBack {
    override fun buySuccess(amount: Int) {
        RxBus.get().post(BusAction.HAS_BUY_SPECIAL, amount.toString())
    }

    override fun buyFailed(reason: String) {}
}
