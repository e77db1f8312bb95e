package com.example.config.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.config.SystemUtil

/** Even gaps of [spaceDp] dp around the cells of the gift grid. */
class GiftSpacingDecoration(context: Context, spaceDp: Int) : RecyclerView.ItemDecoration() {
    private val space = SystemUtil.dp2px(spaceDp.toFloat())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
