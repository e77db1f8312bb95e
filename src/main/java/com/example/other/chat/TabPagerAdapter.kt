package com.example.other.chat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(
    fm: FragmentManager,
    private val data: ArrayList<Fragment>,
) : FragmentPagerAdapter(fm) {


    /**
     * Added to a position to form its item id. It is 0 until setData, so ids equal positions;
     * position 2 gives id 2.
     */
    private var itemIdOffset = 0

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Returns the stored instance; position must be within 0 until size.
     */
    override fun getItem(position: Int): Fragment {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return (position + itemIdOffset).toLong()
    }

    /**
     * Replaces the pages. The ids move past the old ones, so the pager makes the new fragments
     * instead of finding the old ones under the same ids.
     */
    fun setData(fragments: ArrayList<Fragment>) {
        itemIdOffset += data.size
        data.clear()
        data.addAll(fragments)
        notifyDataSetChanged()
    }

    override fun getItemPosition(item: Any): Int {
        return if (data.contains(item)) POSITION_UNCHANGED else POSITION_NONE
    }

}
