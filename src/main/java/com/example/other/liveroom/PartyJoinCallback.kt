/*
 * Handles JoinUserAdapter events for a live room by calling back into the activity. showGirl and
 * openGiftPanelFor forward straight to it. onJoinSuccess stores the seat price and starts a call
 * timer whose callback cancels the activity countdown, tells the join list the time ended, and,
 * for a free party, offers a recharge. In that free case it also first shows the free duration and
 * a congratulation popup. onFreeTimeEnd only cancels the countdown, and onJoinFailed shows a
 * failure popup. Every popup is shown on container_play_new and only when that view is found.
 */
package com.example.other.liveroom

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.example.config.TimeUtils
import com.example.config.model.Girl
import com.example.config.model.liveroom.JoinPartyResult
import com.example.config.model.liveroom.JoinUserInfo
import com.example.config.model.liveroom.UserInfo
import com.example.other.R
import com.example.other.liveroom.message.JoinUserAdapter
import ui.notify.NotificationPopup

class PartyJoinCallback(private val activity: LiveRoomActivity) : JoinUserAdapter.JoinUserListener {
    override fun showGirl(girl: Girl) {
        activity.showGirlPopup(girl)
    }

    override fun openGiftPanelFor(userInfo: UserInfo) {
        LiveRoomActivity.openGiftPanel(activity, userInfo)
    }

    override fun onJoinSuccess(
        timeTextView: TextView,
        bean: JoinUserInfo,
        joinPartyResult: JoinPartyResult
    ) {
        activity.setConnectTime(joinPartyResult.price)
        // The seconds already spent in a paid seat are read once here, before any popup, and
        // passed as the timer's first argument.
        val startSec = activity.paidSeatSeconds
        // A price of exactly 0 marks the party as free: price 0 makes both timer flags true and
        // adds the popups, while price 5 leaves both false and skips them.
        val partyIsFree = joinPartyResult.price == 0
        if (partyIsFree) {
            // The free seconds come from joinSec and pass through formatDuration and then
            // formatPerMinute before reaching the timer text view.
            val time = TimeUtils.formatDuration(joinPartyResult.joinSec)
            timeTextView.text = activity.formatPerMinute(time)
            NotificationPopup.create(
                activity,
                "Congratulations! You get ${joinPartyResult.joinSec}s free seconds to join the party. Enjoy now~",
                FreeJoinCancelAction,
                FreeJoinConfirmAction,
                showExit = false
            ).let {
                // A failure while showing the popup is caught and dropped, so the timer below
                // still starts.
                try {
                    activity.findViewById<ConstraintLayout>(R.id.container_play_new)?.let { root ->
                        it.show(root)
                    }
                } catch (e: Exception) {
                }
            }
        }
        // The lambda passed here is the timer's callback. partyIsFree is passed twice, in the
        // fourth and sixth positions, with joinSec between them.
        activity.startCallTimer(startSec, timeTextView, {
            activity.countDownTimer?.cancel()
            // The join list is reached through mult_join_rv; if the view is missing or its adapter
            // is not a JoinUserAdapter, the notification is skipped.
            activity.findViewById<RecyclerView>(R.id.mult_join_rv)?.let {
                (it.adapter as? JoinUserAdapter)?.onJoinTimeEnd()
            }
            // Only a free party gets the recharge prompt when the callback runs; a paid one just
            // cancels and notifies.
            if (partyIsFree) {
                NotificationPopup.create(
                    activity,
                    "Your free party enjoy time ends. Recharge to continue now~",
                    FreeTimeEndCancelAction,
                    {
                        // Confirming opens the buy popup with first-recharge on, connection price
                        // off and empty strings for the other two arguments.
                        activity.showBuyPopup(
                            "",
                            1,
                            isFirstRecharge = true,
                            isConnPrice = false,
                            ""
                        )
                    },
                    showExit = false
                ).let {
                    try {
                        activity.findViewById<ConstraintLayout>(R.id.container_play_new)
                            ?.let { root ->
                                it.show(root)
                            }
                    } catch (e: Exception) {
                    }
                }
            }
        }, partyIsFree, joinPartyResult.joinSec, partyIsFree)
    }

    override fun onFreeTimeEnd() {
        // No popup or list update here, only the countdown cancel; a null countdownTimer is
        // skipped.
        activity.countDownTimer?.cancel()
    }

    override fun onJoinFailed(joinPartyResult: JoinPartyResult) {
        // A null desc becomes an empty message.
        NotificationPopup.create(
            activity,
            joinPartyResult.desc ?: "",
            JoinFailedCancelAction,
            {
                // Only code -1 leads on to the buy popup; any other code makes confirm do nothing.
                if (joinPartyResult.code == -1) {
                    activity.showBuyPopup("", 1, isFirstRecharge = true, isConnPrice = false, "")
                }
            },
            true,
            false,
            titleText = "Join party failed"
        ).let {
            try {
                activity.findViewById<ConstraintLayout>(R.id.container_play_new)?.let { root ->
                    it.show(root)
                }
            } catch (e: Exception) {
                // Unlike the popups in onJoinSuccess, a show failure here is printed to the stack
                // trace.
                e.printStackTrace()
            }
        }
    }
}
