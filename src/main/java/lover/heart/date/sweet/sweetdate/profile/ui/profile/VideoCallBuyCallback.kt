/*
 * Forwards a successful billing purchase to ProfileFragment.handleVideoCallPurchased; the success
 * code and any failure reason are ignored.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import com.example.config.BillingRepository

class VideoCallBuyCallback(private val profileFragment: ProfileFragment) : BillingRepository.BuyCallBack {
    override fun buySuccess(i: Int) {
        profileFragment.handleVideoCallPurchased()
    }

    override fun buyFailed(reason: String) {}
}
