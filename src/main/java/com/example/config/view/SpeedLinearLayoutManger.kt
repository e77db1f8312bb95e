package com.example.config.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A list whose smooth scroll (back to top) runs at a fixed quick pace. */
class SpeedLinearLayoutManger(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val ctx = recyclerView?.context ?: return
        startSmoothScroll(SpeedScroller(ctx).apply { targetPosition = position })
    }
}
