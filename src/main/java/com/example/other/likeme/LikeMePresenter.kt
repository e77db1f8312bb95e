/*
 * Takes batches of liked-by users, adds the ones not already held in the shared
 * CallNotifier.getGirlList(), and shows a notification for the first new one. The view then gets
 * the whole incoming batch, not the merged list, and the refresh spinner is stopped after every
 * call.
 */
package com.example.other.likeme

import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.other.CallNotifier
import com.hwangjr.rxbus.RxBus

/**
 * Merges incoming users into CallNotifier.getGirlList() and drives the view's list, refresh spinner and
 * unread events.
 */
class LikeMePresenter(private val view: LikeMeView) : Presenter {
    private var likeCount: Int = 0

    override fun onGirlsLoaded(t: GirlList) {
        t.itemList?.let { list ->
            val newGirls = ArrayList(list)
            try {
                // Example: incoming [A, B, C] with [B] stored leaves [A, C], so the store becomes
                // [B, A, C] and A is notified.
                newGirls.removeAll(CallNotifier.getGirlList())
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            if (newGirls.isNotEmpty()) {
                CallNotifier.getGirlList().addAll(newGirls)
                if (newGirls[0] != null) {
                    CallNotifier.showLikeNotification(newGirls[0] as Girl)
                }
            }
            view.showGirls(list)
            if (list.size > 0) {
                likeCount += 10
            }
            RxBus.get().post("UPDATE_LKME_UNREAD", list.size.toString())
            RxBus.get().post("UPDATE_UNREAD_MSG_COUNT", "s")
        }
        view.stopRefresh()
    }

    override fun onLoadError() {
        view.checkEmpty()
        view.stopRefresh()
    }
}
