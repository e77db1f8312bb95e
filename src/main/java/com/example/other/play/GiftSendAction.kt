/*
 * Action that reads the gift held in the shared reference at call time and sends it through the
 * activity, doing nothing when it is null.
 */
package com.example.other.play

import com.example.config.model.gift.GiftModel

internal class GiftSendAction(
    private val gift: kotlin.jvm.internal.Ref.ObjectRef<GiftModel?>,
    popup: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val activity: PlayVideoNewActivity
) : () -> Unit {
    override fun invoke() {
        val g = gift.element ?: return
        activity.sendGift(g)
    }
}
