/*
 * Completion callback that closes the activity's loading dialog, then refreshes the play
 * repository only when the operation succeeded and a repository exists; entity is not stored.
 */
package com.example.other.play

import com.example.config.model.GameOptionEntity

internal class RefreshAfterDialogAction(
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
