/*
 * Zero-argument action that, when invoked, reads the gift model held in a shared reference and, if
 * one is set, points the activity at its entry streamer before forwarding that gift.
 */
package com.example.other.liveroom

import com.example.config.model.IMCommonModel
import com.example.other.liveroom.LiveRoomActivity.LiveRoomEventHandler
import com.example.config.model.gift.GiftModel
import kotlin.jvm.internal.Ref

private class GiftDisplayAction(
    private val giftModelRef: Ref.ObjectRef<GiftModel?>,
    model: IMCommonModel<*>,
    localIsShowChat: Ref.ObjectRef<Boolean>,
    private val handler: LiveRoomEventHandler,
    eventCount: java.util.ArrayList<Int>,
    text: String
) : () -> Unit {
    override fun invoke() {
        // The reference is read at invoke time, so a gift assigned after construction is seen; a
        // null element makes the call do nothing.
        val giftModel = giftModelRef.element
        if (giftModel != null) {
            // A null entry or streamer info is passed on as null.
            handler.activity.setStreamer(handler.activity.enterLive?.streamerInfo)
            LiveRoomActivity.forwardV1(handler.activity, giftModel)
        }
    }
}
