/*
 * Handles the user's answer to a game prize offer. Only the "accept" result with a loaded gift
 * list does anything. A prize with num 0 or less is claimed through presenter.claimPrize.
 * Otherwise the gift whose id matches prize.giftId is sent num times through presenter.sendGift
 * after a coin check. Either request gets a refresh callback built from this handler and the
 * prize.
 */
package com.example.other.play

import com.example.config.CommonConfig
import com.example.config.model.GameOptionEntity
import com.example.config.model.gift.GiftModel

class PrizeResultHandler(
    val activity: PlayVideoNewActivity
) : Function2<GameOptionEntity, String, Unit> {

    fun handlePrizeResult(prize: GameOptionEntity, resultType: String) {
        if (resultType == "accept") {
            val list = CommonConfig.instance.giftList
            // With no gift list loaded, even a direct claim is skipped.
            if (list != null) {
                var gift: GiftModel? = null
                // The first gift with a matching id wins. No match leaves gift null, and nothing
                // is sent.
                for (giftItem in list) {
                    if (giftItem.id == prize.giftId) {
                        gift = giftItem
                        break
                    }
                }
                // A prize without a gift count is claimed directly
                if (prize.num <= 0) {
                    activity.closeGameDialog()
                    // Without room info the dialog is still closed, but no claim is sent.
                    activity.getVideoCallBean()?.roomInfo?.let { roomInfoIt ->
                        activity.presenter.claimPrize(
                            prize.id,
                            roomInfoIt.callId,
                            RefreshAfterDialogAction(this, prize)
                        )
                    }
                    return
                }
                if (gift != null) {
                    try {
                        val num = prize.num
                        if (num <= 0) {
                            return
                        }
                        // For example, coins 50 and num 3 give 150. If quotaUsed is below that,
                        // onLoadFinished runs with "coinsBuyGift" and the dialog stays open.
                        val totalCoins = gift.coins * num
                        if (CommonConfig.instance.quotaUsed < totalCoins) {
                            activity.onLoadFinished("coinsBuyGift", 1, true, false, false)
                            return
                        }
                        activity.closeGameDialog()
                        // The dialog closes before room info is checked, so a missing room closes
                        // it without sending anything.
                        val roomInfo = activity.getVideoCallBean()?.roomInfo ?: return
                        // authorId!! throws when there is no girl. The catch below prints and
                        // swallows that exception and any other one.
                        activity.presenter.sendGift(
                            activity.getGirl()?.authorId!!,
                            activity.getCallMode() ?: "",
                            gift,
                            num,
                            prize.id,
                            true,
                            roomInfo.callId,
                            RefreshAfterSelectionAction(kotlin.jvm.internal.Ref.IntRef().apply { element = num }, kotlin.jvm.internal.Ref.ObjectRef<GiftModel>().apply { element = gift }, this, prize)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun invoke(p1: GameOptionEntity, p2: String) {
        handlePrizeResult(p1, p2)
    }
}
