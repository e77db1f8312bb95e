package com.example.other.chat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(
    fm: FragmentManager,
    private val data: ArrayList<Fragment>,
) : FragmentPagerAdapter(fm) {


    /**
     * Added to a position to form its item id. It stays 0, so ids equal positions; position 2
     * gives id 2.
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

}
