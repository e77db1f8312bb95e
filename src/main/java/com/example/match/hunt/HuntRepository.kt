/*
 * Pages the match cards PAGE_SIZE at a time and keeps the offset between calls. Requests run on
 * the io scheduler and callbacks on the main thread.
 */
package com.example.match.hunt

import com.example.config.ApiService
import com.example.config.model.Girl
import com.example.config.model.GirlList
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Fetches the girls of the match cards from the server, a page at a time. */
class HuntRepository {

    interface Callback {
        fun onSuccess(girls: List<Girl?>?)
        fun onError()
        fun onComplete()
    }

    private var offset = 0

    fun fetchGirls(callback: Callback) {
        ApiService.getApi().huntGirls(offset, PAGE_SIZE)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Observer<GirlList> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(list: GirlList) {
                    val girls = list.itemList
                    // Offset 10 plus a page of 10 gives 20. An empty or null page sets it back to
                    // 0, so the next fetch starts over.
                    offset = if (girls.isNullOrEmpty()) 0 else offset + girls.size
                    callback.onSuccess(girls)
                }

                override fun onError(e: Throwable) {
                    // An error ends the stream without onComplete, so the callback gets onError or
                    // onComplete, not both.
                    callback.onError()
                }

                override fun onComplete() {
                    callback.onComplete()
                }
            })
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
