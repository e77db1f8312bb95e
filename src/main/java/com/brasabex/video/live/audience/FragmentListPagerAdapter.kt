/*
 * Serves a fixed list of fragments to a ViewPager, indexing the list by page position, and resumes
 * only the visible page.
 */
package com.brasabex.video.live.audience

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter(private var mList: List<Fragment>, fm: FragmentManager) :
    FragmentPagerAdapter(
        fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

    override fun getItem(position: Int) = mList[position]

    override fun getCount() = mList.size
}
