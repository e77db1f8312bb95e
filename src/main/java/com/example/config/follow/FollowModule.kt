/*
 * Sends follow and unfollow requests for an author and reports how they end. Each request first
 * logs a click event built with the page URL given at construction. It then subscribes to the
 * ApiService call and posts a FollowModel on RxBus under the tag FOLLOW_EVENT, on success or on
 * failure. updateFollow keeps each subscription in one CompositeDisposable, so dispose() cancels
 * all pending requests together.
 */
package com.example.config.follow

import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.ApiService
import com.hwangjr.rxbus.RxBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONObject

class FollowModule constructor(private val pageUrl: String) {
    private val disposables = CompositeDisposable()

    fun updateFollow(followType: FollowType, authorId: String) {
        when(followType){
            // Only this path tracks the subscription; calling followGirl or unfollowGirl directly
            // leaves the returned Disposable with the caller.
            FollowType.FOLLOW -> disposables.add(followGirl(authorId))
            FollowType.UNFOLLOW -> disposables.add(unfollowGirl(authorId))
        }
    }

    fun followGirl(authorId: String): Disposable {
        // Logging errors are caught and printed, so a failed click log never stops the request
        // below.
        try {
            val json = JSONObject()
            json.put(LogKeys.clickName, "like")
            json.put(LogKeys.clickElement, "BUTTON")
            json.put(LogKeys.clickAction, "LIKE")
            json.put("author_id_str", authorId)
            json.put("page_url", pageUrl)
            json.put("page_url_parameter", "author_id=$authorId")
            EventLogger.instance.trackClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // followState tells which request this was on either outcome: true here, false in
        // unfollowGirl. Only the message text separates success from failure.
        return ApiService.followGirl(authorId).subscribe({
            RxBus.get().post("FOLLOW_EVENT", FollowModel(true, "Like Success!"))
        }, {
            RxBus.get().post("FOLLOW_EVENT", FollowModel(true, "Like Failed!"))
        })
    }


    fun unfollowGirl(authorId: String): Disposable {
        try {
            val json = JSONObject()
            json.put(LogKeys.clickName, "dislike")
            json.put(LogKeys.clickElement, "BUTTON")
            json.put(LogKeys.clickAction, "DISLIKE")
            json.put("author_id_str", authorId)
            json.put("page_url", pageUrl)
            json.put("page_url_parameter", "author_id=$authorId")
            EventLogger.instance.trackClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ApiService.unfollowGirl(authorId).subscribe({
            RxBus.get().post("FOLLOW_EVENT", FollowModel(false, "Dislike Success!"))
        }, {
            RxBus.get().post("FOLLOW_EVENT", FollowModel(false, "Dislike Failed!"))
        })
    }

    /**
     * Once disposed, a CompositeDisposable disposes anything added later, so updateFollow after
     * dispose() cancels its request at once.
     */
    fun dispose() {
        if (!disposables.isDisposed) {
            disposables.clear()
            disposables.dispose()
        }
    }

    enum class FollowType {
        FOLLOW, UNFOLLOW
    }
}
