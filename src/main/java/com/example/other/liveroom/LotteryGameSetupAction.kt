package com.example.other.liveroom

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.example.other.R

/**
 * Shows the lottery game and starts it with the spin options of the current call.
 */
internal class LotteryGameSetupAction(val activity: LiveRoomActivity) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        // The root is shown before the game starts; a missing view is skipped.
        activity.findViewById<ViewGroup>(R.id.lottery_game_root_cl)?.visibility = View.VISIBLE
        // No presenter means no game; a null call bean passes null options, girl and call id.
        activity.getRoomPresenter()?.showLottery(
            activity.findViewById(R.id.lottery_game_fl),
            activity.getVideoCallBean()?.spinOptionList,
            activity.getVideoCallBean()?.girlId,
            activity.getVideoCallBean()?.roomInfo?.callId,
            PrizeAcceptAction(this)
        )
    }
}
