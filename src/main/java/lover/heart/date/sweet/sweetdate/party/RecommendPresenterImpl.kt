/*
 * Pages through the live room list from ApiService ten items at a time and feeds each result to
 * the view on the main thread. pageIndex is an item offset: a response at offset 0 replaces the
 * view's items, and later ones append. The loading flag keeps requests from overlapping, and
 * onEmpty disposes any pending request and starts again from 0. getCount exposes the offset, and
 * the fragment compares it with the last visible position to decide when to load more.
 */
package lover.heart.date.sweet.sweetdate.party

import com.example.config.config.RoomModeKeys
import com.example.config.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendCallback2
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendLiveView

class RecommendPresenterImpl( val view: RecommendLiveView) :
        RecommendCallback2 {

    /**
     * An item offset, not a page number: after pages of 10 and 7 items it reads 17.
     */
    var pageIndex  = 0
    var loading = false
    private var refreshing = false
    private var disposable: Disposable? = null

    override fun onLoading() {
        if (refreshing) {
            view.onLoading()
            return
        }
        if (loading){
            return
        }
        // Set before the request starts so that scroll events arriving during the request return
        // at the check above.
        loading = true
        view.startRefreshing()
        disposable = ApiService.getApi()
                .multLivingList(pageIndex,10).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                val page = pageIndex
                loading = false
                val currSize = it?.itemList?.let {
                    it.size
                }?:0
                // Marks every received room as a multi-room before the items reach the view.
                it.itemList?.forEachIndexed { _, item->
                    item?.roomInfo?.setRoomType(RoomModeKeys.multRoom)
                }
                it.itemList?.let {
                    // An empty first page clears the view and makes it show its empty state. An
                    // empty later page adds nothing, and the spinner is still stopped below.
                    when{
                        page==0 -> {
                            if (it.isEmpty())   {
                                view.clearItems()
                                view.getCount()
                            }else {
                                view.replaceItems(it)
                            }
                        }
                        it.isNotEmpty() -> {
                            view.appendItems(it)
                        }
                    }
                    // Advances by the raw count received, before the fragment filters anything, so
                    // the offset can exceed the number of items displayed.
                    if (currSize>0) {
                        pageIndex += currSize
                    }
                }
                view.onLoading()
            },{
                // A failure leaves pageIndex unchanged, so the next load requests the same offset
                // again.
                loading = false
                view.getCount()
                view.onLoading()
            })
    }

    override fun onEmpty() {
        // A page still on its way is cancelled, so the reload runs and that page is not read as
        // the first.
        disposable?.dispose()
        loading = false
        pageIndex  = 0
        refreshing = false
        onLoading()
    }

    override fun getCount(): Int {
        return pageIndex
    }


}
