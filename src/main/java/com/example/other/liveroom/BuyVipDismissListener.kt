/*
 * Clears the activity's purchase state when the purchase popup is dismissed, then, on a posted
 * task, records which unlock type applies to the current girl's author.
 */
package com.example.other.liveroom

import com.example.config.CommonConfig
import com.example.config.ThreadUtils
import com.example.config.ViewUtils

/** Dismiss listener of the VIP and coins purchase popup. */
class BuyVipDismissListener(private val activity: LiveRoomActivity) : ViewUtils.PopDismissListener {
    override fun onDismiss() {
        activity.clearBuyState()
        ThreadUtils.post {
            // A shown flag stores the VIP unlock type; otherwise the coin unlock type is stored.
            if (activity.isFlagShown()) {
                CommonConfig.instance.updateUnlockType(
                    activity.getGirl()?.authorId.toString(),
                    LiveRoomActivity.vipUnlockType()
                )
            } else {
                CommonConfig.instance.updateUnlockType(
                    activity.getGirl()?.authorId.toString(),
                    LiveRoomActivity.coinUnlockType()
                )
            }
        }
    }
}
