/*
 * Handles a lottery outcome: on "accept", it either claims a privilege or sends the won gift to
 * the current girl. A num of zero or less goes to queryPrivilege. A positive num needs a matching
 * gift in the cached list, and its total cost is checked against getQuotaUsed before sending. Both
 * requests show a loading dialog, which their GameResultCallback dismisses.
 */
package com.example.other.liveroom

import com.example.config.CommonConfig
import com.example.config.model.GameOptionEntity

internal class PrizeAcceptAction(val prizeAction: LotteryGameSetupAction) :
    (GameOptionEntity, String) -> Unit {
    override fun invoke(prize: GameOptionEntity, type: String) {
        // Any other type is ignored.
        if (type == "accept") {
            // Give the prize.
            val giftList = CommonConfig.instance.giftList
            // Without a cached gift list nothing happens, even for a privilege prize.
            if (giftList != null) {
                val gift = giftList.firstOrNull {
                    it.id == prize.giftId
                }
                if (prize.num <= 0) {
                    prizeAction.activity.showLoadingDialog()
                    prizeAction.activity.getPresenter().queryPrivilege(prize.id, "", GameResultCallback1(this))
                } else if (gift != null) {
                    try {
                        val num = prize.num
                        if (num <= 0) {
                            return
                        }
                        // Cost is count times unit price; for example, 3 gifts at 20 coins cost
                        // 60.
                        val fPrice = num * gift.coins
                        // When getQuotaUsed is below the cost, the coin purchase popup opens
                        // instead.
                        if (CommonConfig.instance.getQuotaUsed() < fPrice) {
                            prizeAction.activity.showBuyPopup(
                                "coinsBuyGift",
                                1,
                                true,
                                false,
                                prizeAction.activity.enterLive?.streamerInfo?.udid
                            )
                        } else {
                            // With no girl or author id, this returns before any dialog is shown.
                            val authorId = prizeAction.activity.getGirl()?.authorId ?: return
                            prizeAction.activity.showLoadingDialog()
                            prizeAction.activity.getPresenter().sendGift(
                                authorId,
                                prizeAction.activity.getSourceTag(),
                                gift,
                                num,
                                prize.id,
                                true,
                                "",
                                GameResultCallback2(this)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
