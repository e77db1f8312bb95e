/*
 * Loads the like list from ApiService ten at a time and passes each page to an IlikeView. loadMore
 * and its async observer share offset, loading, noMoreData and hasMore, and use them to guard,
 * advance and reset the paging. refresh clears offset and noMoreData, then runs the same loadMore
 * path.
 */
package com.example.other.ilike

import com.example.config.model.GirlList
import com.example.config.ApiService
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class IlikePresenterImpl(
    var view: IlikeView
) : IlikePresenter {

    var offset = 0
    var loading = false
    var noMoreData: Boolean = false
    var hasMore: Boolean = true

    override fun loadMore() {
        if (noMoreData) {
            view.hideLoading()
            return
        }
        if (loading) {
            view.hideLoading()
            return
        }
        // Example: the first page returns 10 rows, so hasMore becomes false and offset 10. The
        // next call gets 4 rows at offset 10, appends them and sets hasMore true with offset 20.
        // The call after that sends no request and shows no-more-data.
        if (offset > 0 && hasMore) {
            view.hideLoading()
            view.showNoMoreData()
            return
        }
        loading = true
        ApiService.getLikeList(offset, 10, object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {

            }

            // A null item list only clears loading. An empty page sets noMoreData, so later
            // loadMore calls return at once until refresh.
            override fun onNext(t: GirlList) {
                loading = false
                var likeMeList = t.itemList
                if (likeMeList != null) {
                    if (likeMeList.size > 0) {
                        if (offset == 0) {
                            view.showData(likeMeList)
                            view.hideLoading()
                            view.hideRefresh()
                        } else {
                            view.appendData(likeMeList)
                            view.hideLoading()
                            view.hideRefresh()
                        }
                        // set once a page comes back shorter than a full page
                        hasMore = likeMeList.size < 10
                        offset += 10
                    } else {
                        noMoreData = true
                        view.hideLoading()
                        view.hideRefresh()
                        if (offset == 0) {
                            view.showEmpty()
                        } else {
                            view.showNoMoreData()
                        }
                    }
                }
            }

            // checkEmpty runs first, so a failed first load shows the no-data tip.
            override fun onError(e: Throwable) {
                loading = false
                view.checkEmpty()
                view.hideLoading()
                view.hideRefresh()
            }

            override fun onComplete() {

            }


        })
    }

    /**
     * hasMore is not reset, but its guard needs offset above 0. A request still in flight blocks a
     * new one.
     */
    override fun refresh() {
        this.offset = 0
        this.noMoreData = false
        loadMore()
    }

}
