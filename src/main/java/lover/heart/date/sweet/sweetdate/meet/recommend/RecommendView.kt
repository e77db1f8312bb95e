/*
 * Display contract for the recommend screen, tied to a RecommendCallback through BaseView: shows
 * and appends girls, empty and loading states; finishRefresh and finishLoadMore default to doing
 * nothing.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.base.BaseView
import com.example.config.model.Girl

interface RecommendView : BaseView<RecommendCallback> {
    /**
     * 展示空view
     */
    fun showEmpty()
    /**
     * 显示推荐
     */
    fun showRecommendGirls(girls: ArrayList<Girl>)

    fun showGirls(page: ArrayList<Girl>?)

    fun showMoreGirls(list: ArrayList<Girl>, refresh: Boolean?)

    fun showLoading()

    fun hideLoading()

    fun finishRefresh() {}

    fun finishLoadMore() {}
}
