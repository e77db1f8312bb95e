/*
 * Click handler for a Whatsapp ImageView in the chat fragment. When the user cannot afford
 * "coinsPerWhatsapp", streaming is 0 and the config whitelist contains "whatsapp", it opens the
 * host activity's pay dialog with a WhatsappPayCallback. Otherwise it opens the fragment's buy
 * dialog, priced from CommonConfig.unlockCount, with WhatsappEnoughCallback and
 * InitViewChargeVipCallback. The callbacks that take this handler use it to reach the fragment.
 */
package com.example.other.chat.detail

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.example.cache.IconUrlCache
import com.example.config.CommonConfig
import com.example.config.base.BasePayActivity
import com.example.other.R

internal class InitViewWhatsappClick(val fragment: ChatFragment) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        if (!CommonConfig.getInstance().canAfford("coinsPerWhatsapp")
            && CommonConfig.getInstance().isStreaming == 0
            && CommonConfig.getInstance().whitelist != null
            && CommonConfig.getInstance().whitelist!!.contains("whatsapp")
        ) {
            // The method returns even when the host is not a BasePayActivity, in which case no
            // dialog appears; edit_msg must exist for the !! to pass.
            val base = fragment.activity as? BasePayActivity
            base?.showPayDialog(
                base.payScene,
                fragment.findViewCached<AppCompatEditText>(R.id.edit_msg)!!,
                2,
                WhatsappPayCallback(this),
                2,
                allowTrail = false,
                extraData = null
            )
            return
        }
        // Both button texts read the unlock count at click time, so a count of 20 yields "Get
        // Whatsapp (20 coins)".
        fragment.showBuyDialog(
            1,
            0,
            buyReason = "unlock_whatsapp",
            btnStr = "Get Whatsapp" + " (" + CommonConfig.getInstance().unlockCount + " coins)",
            notEnoughStr = "Get more coins to get her Whatsapp number",
            notEnoughBtStr = "Get Whatsapp" + " (" + CommonConfig.getInstance().unlockCount + " coins)",
            author_id = fragment.authorId.toString(),
            girlIconUrl = IconUrlCache.getInstance().resolveIconUrl(
                fragment.authorId,
                fragment.girl?.avatarList?.firstOrNull()?.url ?: ""
            ),
            checkBoxStr = "",
            buyLabelStr = "Buy more coins or vip to get her whatsapp~",
            buyType = "coinsPerWhatsapp",
            clickCallBack = WhatsappEnoughCallback(this),
            buyCallBack = InitViewChargeVipCallback()
        )
    }
}
