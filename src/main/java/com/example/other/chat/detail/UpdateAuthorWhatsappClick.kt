package com.example.other.chat.detail

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.example.cache.IconUrlCache
import com.example.config.CommonConfig
import com.example.config.base.BasePayActivity
import com.example.other.R

/**
 * Handles the Whatsapp icon after an author update. The gate and dialog match the icon handler,
 * with its own callbacks.
 */
internal class UpdateAuthorWhatsappClick(val fragment: ChatFragment) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        // The pay dialog shows only when the user can't afford it, isStreaming is 0 and the
        // whitelist contains "whatsapp". Otherwise the coin dialog opens.
        if (!CommonConfig.getInstance().canAfford("coinsPerWhatsapp")
            && CommonConfig.getInstance().isStreaming == 0
            && CommonConfig.getInstance().getWhitelist() != null
            && CommonConfig.getInstance().getWhitelist()!!.contains("whatsapp")
        ) {
            val base = fragment.activity as? BasePayActivity
            base?.showPayDialog(
                base.payScene,
                fragment.findViewCached<AppCompatEditText>(R.id.edit_msg)!!,
                2,
                UpdateAuthorPayCallback(this),
                2,
                allowTrail = false,
                extraData = null
            )
            return
        }
        // Both texts read unlockCount. For example, 30 yields "Get Whatsapp (30 coins)".
        fragment.showBuyDialog(
            1,
            0,
            buyAction = "unlock_whatsapp",
            title = "Get Whatsapp" + " (" + CommonConfig.getInstance().unlockCount + " coins)",
            wantTitle = "Get more coins to get her Whatsapp number",
            wantText = "Get Whatsapp" + " (" + CommonConfig.getInstance().unlockCount + " coins)",
            season = fragment.authorId,
            userIcon = IconUrlCache.getInstance().resolveIconUrl(
                fragment.authorId,
                fragment.getGirl()?.getAvatarList()?.get(0)?.url ?: ""
            ),
            checkText = "",
            checkInfo = "Buy more coins or vip to get her whatsapp~",
            consumeKey = "coinsPerWhatsapp",
            enoughCallback = UpdateAuthorEnoughCallback(this),
            chargeVipCallBack = UpdateAuthorChargeVipCallback()
        )
    }
}
