/*
 * Ends a prize request: it always dismisses the activity's dialog, and refreshes the room
 * presenter only when success is true.
 */
package com.example.other.liveroom

internal class GameResultCallback1(private val prizeAction: PrizeAcceptAction) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        prizeAction.prizeAction.activity.dismissDialog()
        if (success) {
            prizeAction.prizeAction.activity.getRoomPresenter()?.refresh()
        }

    }
}
