/*
 * Loads recommendation lists page by page for one fragment type and pushes the results into a
 * RecommendView. onRefreshStart issues one request at a time, guarded by the in-flight and no-more
 * flags. The observer callbacks clear the in-flight flag, advance the offset and call back into
 * the view. onRefreshEnd cancels any pending request, resets the state and restarts from offset
 * zero. HOT, NEW and POPULAR share the girl-list endpoint with the area filter, LIKE uses the
 * like-list endpoint, and other types load nothing.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.CommonConfig
import com.example.config.model.GirlList
import com.example.config.ApiService
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendBaseFragment.FragmentType

class RecommendPagePresenter(var mView: RecommendView, private var type: FragmentType) : RecommendCallback {
    /**
     * Item offset, not a page number: it grows by the count each response returns, so replies of
     * 10 and then 7 items move it from 0 to 10 to 17.
     */
    var mPage = 0
    // true while a page request is in flight
    var mHasMoreGirlsList = false
    // true once a request has returned no further items
    var mNoMoreGirlsList = false
    /**
     * Filter sent with HOT, NEW and POPULAR requests; a value set through setArea applies from the
     * next request onward.
     */
    private var area = "All"
    /**
     * Subscription of the latest request, kept so that onRefreshEnd can cancel it.
     */
    private var mDisposable: Disposable? = null

    override fun onRefreshStart() {
        // Once the end is reached no request is made; the view only gets showLoading until
        // onRefreshEnd clears the flag.
        if (this.mNoMoreGirlsList) {
            this.mView.showLoading()
        } else if (!this.mHasMoreGirlsList) {
            this.mHasMoreGirlsList = true
            this.mView.showEmpty()
            when (this.type) {
                FragmentType.HOT, FragmentType.NEW, FragmentType.POPULAR -> {
                    // Maps the tab to the list kind the endpoint expects, with "hot" as the
                    // fallback.
                    val itemType = when (this.type) {
                        FragmentType.NEW -> "new"
                        FragmentType.POPULAR -> "popular"
                        else -> "hot"
                    }
                    // Requests 10 items starting at the current offset.
                    ApiService.loadGirlList(
                        itemType,
                        this.mPage,
                        10,
                        this.area,
                        object : Observer<GirlList> {

                            override fun onComplete() {
                            }

                            // Clears the in-flight flag so the next onRefreshStart retries the
                            // same offset; the no-more flag stays unset.
                            override fun onError(e2: Throwable) {
                                this@RecommendPagePresenter.mHasMoreGirlsList = false
                                mView.hideLoading()
                                mView.showLoading()
                            }

                            override fun onNext(girlList: GirlList) {
                                this@RecommendPagePresenter.mHasMoreGirlsList = false
                                val girls = girlList.itemList
                                // A null item list leaves the offset and the no-more flag
                                // unchanged.
                                if (girls != null) {
                                    val list = girls.size
                                    if (girls.isNotEmpty()) {
                                        CommonConfig.getInstance().setGirlListEmpty(false)
                                    }
                                    // On the first load an empty list is not passed to the view;
                                    // the view shows its empty tip instead. Later offsets are
                                    // always passed, even when empty.
                                    if (mPage == 0) {
                                        if (girls.isNotEmpty()) {
                                            mView.showMoreGirls(girls, girlList.showPartyBanner)
                                        } else {
                                            mView.hideLoading()
                                        }
                                    } else {
                                        mView.showRecommendGirls(girls)
                                    }
                                    // An empty reply marks the end of the list and posts
                                    // NOTIFY_SHOW_AREA_TIPS with an empty payload.
                                    if (list > 0) {
                                        this@RecommendPagePresenter.mPage = mPage + list
                                    } else {
                                        RxBus.get().post("NOTIFY_SHOW_AREA_TIPS", "")
                                        this@RecommendPagePresenter.mNoMoreGirlsList = true
                                    }
                                }
                                // Called after every successful reply, whether or not items
                                // arrived.
                                mView.showLoading()
                            }

                            override fun onSubscribe(d: Disposable) {
                                this@RecommendPagePresenter.mDisposable = d
                            }
                        })
                }
                FragmentType.LIKE -> {
                    // Like-list requests take no area filter.
                    ApiService.loadLikeList(

                        this.mPage, 10, object : Observer<GirlList> {
                            override fun onSubscribe(d: Disposable) {
                                mDisposable = d
                            }

                            override fun onNext(girlList: GirlList) {
                                onGirlsLoaded(girlList)
                                mHasMoreGirlsList = false

                                val girls = girlList.itemList
                                if (girls != null) {
                                    val list = girls.size
                                    // The first page also passes recGirlList to showGirls, even
                                    // when itemList is empty.
                                    if (mPage == 0) {
                                        if (girls.isNotEmpty()) {
                                            mView.showMoreGirls(girls, girlList.showPartyBanner)
                                        } else {
                                            mView.hideLoading()
                                        }
                                        mView.showGirls(girlList.recGirlList)


                                    }else{
                                        // Unlike the girl-list branch, an empty later page is not
                                        // passed to the view.
                                        if (girls.isNotEmpty()) {
                                            mView.showRecommendGirls(girls)
                                        }
                                    }
                                    // An empty reply ends paging here too, but without the
                                    // area-tip event or the empty-list config flag.
                                    if (list > 0) {
                                        mPage = mPage + list
                                    } else {
                                        mNoMoreGirlsList = true
                                    }
                                }
                                mView.showLoading()
                            }

                            override fun onError(e: Throwable) {
                                mHasMoreGirlsList = false
                                mView.hideLoading()
                                mView.showLoading()
                            }

                            override fun onComplete() {
                            }
                        }
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Called with each like-list reply before the flags and offset are updated; it has an empty
     * body, so it changes nothing.
     */
    fun onGirlsLoaded(girlList: GirlList?) {
    }

    /**
     * The offset and flag must be reset before onRefreshStart, or the no-more branch would stop
     * the reload. If a request is still in flight, it is cancelled before the reload.
     */
    override fun onRefreshEnd() {
        this.mDisposable?.dispose()
        this.mHasMoreGirlsList = false
        this.mPage = 0
        this.mNoMoreGirlsList = false
        this.onRefreshStart()
    }

    /**
     * Returns the item offset, which is the total number of items loaded since the last refresh.
     */
    override fun getPageIndex(): Int = this.mPage

    override fun setArea(area: String) {
        this.area = area
    }
}
