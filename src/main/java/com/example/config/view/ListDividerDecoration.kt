package com.example.config.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.config.SystemUtil

/** Leaves a small gap between the items of a list, across its [orientation]. */
class ListDividerDecoration(context: Context?, private val orientation: Int) : RecyclerView.ItemDecoration() {
    private val gap = SystemUtil.dp2px(6f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) return
        if (orientation == RecyclerView.HORIZONTAL) outRect.left = gap else outRect.top = gap
    }
}
