/*
 * Hooks for refresh start and end, the page index and area selection.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

interface RecommendCallback {

    fun onRefreshStart()


    fun onRefreshEnd()


    fun getPageIndex(): Int


    fun setArea(area: String)
}
