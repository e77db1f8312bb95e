/*
 * Declares loading, empty and item-count hooks for implementers to supply.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

interface RecommendCallback2 {
    fun onLoading()
    fun onEmpty()
    fun getCount(): Int
}
