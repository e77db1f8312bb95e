package com.example.config.view

/** Page events of ViewPagerLayoutManager: one full-screen item at a time. */
interface PageListener {
    fun onPageAttached()

    /** [isNext] tells whether the released page was left towards the next one. */
    fun onPageReleased(isNext: Boolean, position: Int)

    fun onPageSelected(position: Int, isLast: Boolean)
}
