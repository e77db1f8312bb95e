/*
 * Drives an AuthorView from AuthorRepository answers. A load fetches her profile first and then
 * her video pages, with offset counting the videos received so far. Because offset 0 is what sends
 * loadVideos to the profile load, resetPage must be called to start over. Unlock and gift answers
 * carry the user's coin count, which is stored in CommonConfig's quotaUsed. Every request is held
 * in one CompositeDisposable, and detach disposes it.
 */
package com.example.other.author

import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.hwangjr.rxbus.RxBus
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads the girl (by authorId, or by udid for a chat girl) and then her videos page by page; unlocks,
 * gifts and the WhatsApp number go to the server, which keeps the coins, and the answer updates the
 * page.
 */
class AuthorPresenterImpl(
    private val repository: AuthorRepository,
    private val view: AuthorView,
    private val fromSource: String
) : AuthorPresenter {

    override var girl: Girl? = null
    /**
     * Start of the next page; 0 means nothing has been received yet.
     */
    private var offset = 0
    /**
     * Set while a page request runs, so that a second request for the same offset is dropped.
     */
    private var loading = false
    private val disposables = CompositeDisposable()

    /**
     * quotaUsed is the coin count that unlock and gift answers write back; a count equal to one
     * unlock's cost counts as enough.
     */
    override fun hasEnoughCoins(): Boolean =
        CommonConfig.getInstance().quotaUsed >= CommonConfig.getInstance().getCoinsPerUnlockAuthor()

    override fun unlockAuthorWithCoins(girlId: String) {
        unlock(girlId, "coins")
    }

    override fun unlockAuthor(authorId: String?) {
        // A null author id sends nothing.
        unlock(authorId ?: return, "vip")
    }

    private fun unlock(authorId: String, payType: String) {
        disposables.add(repository.unlock(authorId, payType).subscribe({
            // On code 0, data is the new coin count. The local girl is marked unlocked and the
            // adapter is redrawn. Other pages are told over the bus with her author id.
            if (it.code == 0) {
                it.data?.let { coins -> CommonConfig.getInstance().quotaUsed = coins }
                girl?.let { g ->
                    g.locked = false
                    view.updateGirlInAdapter(g)
                }
                RxBus.get().post("UNLOCK_GIRL", authorId)
            } else {
                view.showToast(it.getMsg() ?: "unlock failed ,please try again")
            }
        }, {
            Logger.error(TAG, "unlock $authorId", it)
            view.showToast("unlock failed ,please try again")
        }))
    }

    override fun openVideo(video: Video, position: Int) {
        view.playVideo(video, position)
    }

    override fun sendGift(authorId: String?, authorType: String, gift: GiftModel) {
        // A null author id sends nothing.
        val id = authorId ?: return
        disposables.add(repository.sendGift(id, authorType, gift.id).subscribe({
            if (it.code == 0) {
                it.data?.let { coins -> CommonConfig.getInstance().quotaUsed = coins }
                view.showToast("Send gift success")
                RxBus.get().post("UPDATE_TASK", "gift")
                // After a gift, her profile is fetched again and rebound; her videos are not
                // reloaded.
                reloadGirl(id)
            } else {
                view.showToast(it.getMsg() ?: "Send gift failed")
            }
        }, {
            Logger.error(TAG, "gift to $id", it)
            view.showToast("Send gift failed")
        }))
    }

    override fun follow(authorId: String?, nickname: String) {
        val id = authorId ?: return
        disposables.add(repository.follow(id).subscribe({
            if (it.code == 0) {
                // Only the local girl is marked as liked; the view then shows the followed state.
                girl?.liked = true
                view.showFollowedState()
                view.showToast("You followed $nickname")
            } else {
                view.showToast(it.getMsg() ?: "Follow failed")
            }
        }, {
            Logger.error(TAG, "follow $id", it)
            view.showToast("Follow failed")
        }))
    }

    override fun loadChatGirl(udid: String, page: Int) {
        // Always loads her profile by udid with video id "0", whatever the current offset is.
        loadGirl(null, udid, "0")
    }

    override fun loadVideos(authorId: String?, videoId: String) {
        // Offset 0 means nothing is loaded yet, so her profile comes first. A later call loads
        // only the next page, and does nothing when authorId is null.
        if (offset == 0) {
            loadGirl(authorId, null, videoId)
        } else {
            loadVideoPage(authorId ?: return, videoId)
        }
    }

    /** The girl first (the page binds her), then her first page of videos. */
    private fun loadGirl(authorId: String?, udid: String?, videoId: String) {
        disposables.add(repository.getAuthorDetail(authorId, udid).subscribe({
            val loaded = it.data
            if (it.code == 0 && loaded != null) {
                girl = loaded
                view.bindGirlInfo()
                view.showWhatsapp(loaded)
                view.refreshAdapter()
                // The loaded girl's id is used first, then the requested one. If both are null, no
                // videos are requested.
                loadVideoPage(loaded.authorId ?: authorId ?: return@subscribe, videoId)
            } else {
                view.showToast(it.getMsg() ?: "Load failed")
                view.showEmptyView()
            }
        }, {
            Logger.error(TAG, "author $authorId/$udid", it)
            view.showEmptyView()
        }))
    }

    private fun reloadGirl(authorId: String) {
        disposables.add(repository.getAuthorDetail(authorId, null).subscribe({
            val loaded = it.data
            if (it.code == 0 && loaded != null) {
                girl = loaded
                view.bindGirlInfo()
            }
        }, {
            Logger.error(TAG, "author $authorId", it)
        }))
    }

    private fun loadVideoPage(authorId: String, videoId: String) {
        // Videos need her profile first, because the adapter binds her lock state.
        if (loading || girl == null) return
        loading = true
        disposables.add(repository.getVideos(authorId, videoId, offset, PAGE_SIZE).subscribe({
            loading = false
            val list = it.itemList ?: ArrayList()
            // For example, two full pages give offset 40; a following short page of 7 gives 47.
            offset += list.size
            // An empty page shows the empty view even when earlier pages are on screen.
            if (list.isEmpty()) view.showEmptyView() else view.showVideos(list)
        }, {
            loading = false
            Logger.error(TAG, "videos $authorId", it)
            view.showEmptyView()
        }))
    }

    /**
     * The next loadVideos then reloads her profile and her first page.
     */
    override fun resetPage() {
        offset = 0
    }

    override fun getWhatsapp(authorId: String?) {
        val id = authorId ?: return
        disposables.add(repository.getWhatsapp(id).subscribe({
            view.showWhatsappInfo(it)
            // The user's state is refreshed after the number is shown.
            CommonConfig.getInstance().refreshUserState()
        }, {
            Logger.error(TAG, "whatsapp $id", it)
            view.showToast("The girl hasn't update her whatsapp")
        }))
    }

    /** The page is gone: its requests still running are cancelled. */
    override fun detach() {
        // After dispose, any request added later is cancelled at once, so this presenter cannot be
        // reused.
        disposables.dispose()
    }

    companion object {
        private const val TAG = "AuthorPresenter"
        /**
         * Videos asked for per page; offset advances by the count actually received.
         */
        private const val PAGE_SIZE = 20
    }
}
