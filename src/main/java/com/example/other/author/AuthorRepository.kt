/*
 * Server calls for the author page. Each call is built from ApiService.getApi(), runs on the io
 * scheduler and is answered on the main thread through onMain. follow is the one exception: it
 * returns ApiService.followGirl as it is. One shared instance is created lazily by getInstance.
 */
package com.example.other.author

import com.example.config.ApiService
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.Girl
import com.example.config.model.VideoList
import com.example.config.model.WhatsAppResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The author page's server calls, each answered on the main thread. */
class AuthorRepository private constructor() {

    fun getAuthorDetail(authorId: String?, udid: String?): Observable<CommonResponseT<Girl>> =
        ApiService.getApi().getAuthorDetail(authorId, udid).onMain()

    fun getVideos(authorId: String, videoId: String, offset: Int, size: Int): Observable<VideoList> =
        ApiService.getApi().getAuthorVideos(authorId, videoId, offset, size).onMain()

    /** [payType] "vip" or "coins". */
    fun unlock(authorId: String, payType: String): Observable<CommonResponseT<Int>> =
        ApiService.getApi().unlockAuthor(authorId, payType).onMain()

    fun sendGift(authorId: String, authorType: String, giftId: Long): Observable<CommonResponseT<Int>> =
        ApiService.getApi().sendAuthorGift(authorId, authorType, giftId).onMain()

    fun getWhatsapp(authorId: String): Observable<WhatsAppResponse> =
        ApiService.getApi().getWhatsappInfo(authorId).onMain()

    /**
     * Not passed through onMain; its threads are whatever ApiService.followGirl sets.
     */
    fun follow(authorId: String): Observable<CommonResponse> = ApiService.followGirl(authorId)

    /**
     * Subscribes on io and delivers results on Android's main thread, so subscribers may touch
     * views.
     */
    private fun <T> Observable<T>.onMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        // Created on the first getInstance call and shared after that.
        private val shared by lazy { AuthorRepository() }

        @JvmStatic
        fun getInstance(): AuthorRepository = shared
    }
}
