/*
 * Completion callback that hides the loading dialog and, on success, refreshes the activity's play
 * repository when there is one; the index, caption and entity arguments are not stored.
 */
package com.example.other.play

import com.example.config.model.GameOptionEntity

internal class RefreshAfterSelectionAction(
    finalIndex: kotlin.jvm.internal.Ref.IntRef,
    caption: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val handler: PrizeResultHandler,
    entity: GameOptionEntity
) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        handler.activity.dismissLoadingDialog()
        if (isSuccess) {
            handler.activity.getPlayRepo()?.refresh()
        }
    }
}
