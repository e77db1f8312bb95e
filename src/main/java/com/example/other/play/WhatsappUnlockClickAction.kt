/*
 * Click action that opens the activity's video call popup for the getWhatsapp unlock, showing the
 * current unlockCount coin price with the girl's author id and avatar. Confirmation goes to
 * WhatsappClickCallback, which gets this action to reach the activity, and coin purchases go to
 * CoinBuyCallback.
 */
package com.example.other.play

import android.widget.ImageView
import com.example.config.CommonConfig

internal class WhatsappUnlockClickAction(val activity: PlayVideoNewActivity) : (ImageView) -> Unit {
    override fun invoke(it: ImageView) {
        // 获取金币数量
        val tip = "Get Whatsapp (${CommonConfig.getInstance().unlockCount} coins)"
        val btn = "Get Whatsapp (${CommonConfig.getInstance().unlockCount} coins)"
        // A missing girl or field becomes an empty string.
        val aid = activity.getGirl()?.authorId ?: ""
        val imageUrl = activity.getGirl()?.avatar ?: ""
        activity.showVideoCallPopup(
            1,
            0,
            tip,
            "Get more coins to get her Whatsapp number",
            btn,
            "unlock_whatsapp",
            aid,
            imageUrl,
            "",
            "Buy more coins or vip to get her whatsapp~",
            "coinsPerWhatsapp",
            WhatsappClickCallback(this),
            CoinBuyCallback(),
        )
    }
}
