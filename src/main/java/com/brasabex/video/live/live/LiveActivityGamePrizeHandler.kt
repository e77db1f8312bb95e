/*
 * Acts on the player's answer to a game prize. It does nothing unless the answer is "accept" and
 * the gift list is loaded. A prize whose num is zero or less goes to the presenter's
 * acceptVideoCall with the room's call id. A positive num sends that many of the matching gift in
 * the call, after a coin check. Both requests report back through callbacks that close the loading
 * dialog.
 */
package com.brasabex.video.live.live

import com.example.config.CommonConfig
import com.example.config.model.GameOptionEntity
import com.example.config.model.gift.GiftModel

class LiveActivityGamePrizeHandler(val activity: LiveActivity) : (GameOptionEntity, String) -> Unit {
    override fun invoke(prize: GameOptionEntity, resultType: String) {
        onPrizeAccepted(prize, resultType)
    }

    fun onPrizeAccepted(prize: GameOptionEntity, resultType: String) {
        if (resultType == "accept") {
            val gifts = CommonConfig.getInstance().giftList
            if (gifts != null) {
                var targetGift: GiftModel? = null
                // Takes the first gift whose id equals the prize's giftId; targetGift stays null
                // if no gift matches, and then nothing is sent.
                for (it in gifts) {
                    if (it.id == prize.giftId) {
                        targetGift = it
                        break
                    }
                }
                if (prize.num <= 0) {
                    activity.showLoadingDialog()
                    val call = activity.getVideoCall()
                    if (call != null) {
                        val roomInfoBean = call.roomInfo
                        if (roomInfoBean != null) {
                            activity.presenter.acceptVideoCall(prize.id, roomInfoBean.callId, LiveActivityGameResultCallback(this, prize))
                            return
                        }
                        return
                    }
                    return
                }
                val gift = targetGift
                if (gift != null) {
                    // Any exception while sending is printed and swallowed, so the handler still
                    // returns normally.
                    try {
                        val gameOptionEntity = prize
                        val num: Int = gameOptionEntity.num
                        if (num > 0) {
                            val totalCoins: Int = gift.coins * num
                            // For example, a 50-coin gift with num 3 needs 150 coins; a quota of
                            // 100 opens the buy-coins dialog instead of sending the gift.
                            if (CommonConfig.getInstance().getQuotaUsed() < totalCoins) {
                                activity.showBuyCoinsDialog("coinsBuyGift", 1, true, false)
                                return
                            }
                            activity.showLoadingDialog()
                            val call2 = activity.getVideoCall()
                            if (call2 != null) {
                                val roomInfoBean2 = call2.roomInfo
                                if (roomInfoBean2 != null) {
                                    activity.presenter.sendGiftInCall(gift, num, gameOptionEntity.id, true, roomInfoBean2.callId, LiveActivityGiftSendCallback(this, prize))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
