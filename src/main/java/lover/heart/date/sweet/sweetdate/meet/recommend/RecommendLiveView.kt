package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.base.BaseView
import com.example.config.model.liveroom.LiveRecommendItem

/** A list of live rooms that a RecommendCallback2 presenter pages in. */
interface RecommendLiveView : BaseView<RecommendCallback2> {
    /** A load ended (the refresh indicator stops). */
    fun onLoading()

    /** Shows the empty view when the list holds nothing. */
    fun getCount()

    fun replaceItems(list: List<LiveRecommendItem>)

    fun appendItems(list: List<LiveRecommendItem>)

    fun clearItems()

    fun startRefreshing()

    fun showEmptyView()
}
