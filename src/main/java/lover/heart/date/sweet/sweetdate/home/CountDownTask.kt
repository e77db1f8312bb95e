/*
 * Runnable that pushes the selected SKU's remaining milliseconds, expireTime minus the current
 * time, into the recharge button's countdown.
 */
package lover.heart.date.sweet.sweetdate.home

import com.example.config.CommonConfig
import com.example.config.view.RechargeImageButton

class CountDownTask(private val rechargeButton: RechargeImageButton) : Runnable {
    override fun run() {
        rechargeButton.setCountDown(CommonConfig.instance.selectedSku!!.expireTime - System.currentTimeMillis())
    }
}
