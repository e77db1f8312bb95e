/*
 * Dismisses the activity's dialog whatever the outcome; the room presenter is refreshed only if
 * the call reports success.
 */
package com.example.other.liveroom

internal class GameResultCallback2(private val prizeAction: PrizeAcceptAction) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        prizeAction.prizeAction.activity.dismissDialog()
        if (success) {
            prizeAction.prizeAction.activity.getRoomPresenter()?.refresh()
        }

    }
}
