/*
 * Pages the same way as TabPagerAdapter and is the adapter RankTabFragment uses: getItem indexes
 * the shared fragment list directly, and only the visible page is resumed.
 */
package lover.heart.date.sweet.sweetdate.profile.ranking

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapterAlt(
    mList: List<Fragment>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val items: List<Fragment> = mList

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Fragment {
        return items[position]
    }

}
