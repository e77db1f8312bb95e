package com.example.config.view

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** A grid whose smooth scroll (back to top) runs at a fixed quick pace. */
class SpeedGridLayoutManger(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val ctx = recyclerView?.context ?: return
        startSmoothScroll(SpeedScroller(ctx).apply { targetPosition = position })
    }
}

/** A smooth scroller moving [SpeedScroller.MS_PER_INCH] ms per inch. */
class SpeedScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = MS_PER_INCH / displayMetrics.densityDpi

    companion object {
        const val MS_PER_INCH = 10f
    }
}
