/*
 * Lays out RecyclerView items left to right in rows and scrolls them vertically. A row wraps when
 * the next item would pass the right padding, and each finished row can be centered. fillRows is
 * the single layout path: onLayoutChildren calls it with dy 0 from the top, and scrollVerticallyBy
 * calls it with the requested distance. It recycles children that leave the padded area and adds
 * those that enter, before every child is shifted. Rows are only worked out on the way down, and
 * each placed item's rect is saved so upward scrolling puts earlier items back at the same spots.
 */
package com.example.config.layoutmanager

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class FlowGravityLayoutManager : RecyclerView.LayoutManager() {

    /**
     * Maps position to rect in content coordinates, meaning screen position plus scrollOffset at
     * the time the item was placed.
     */
    private val lineRects = SparseArray<Rect>()
    /**
     * Ends of the laid-out range of positions. Recycling moves them inward; filling moves them
     * outward.
     */
    private var firstPosition: Int = 0
    private var lastPosition: Int = 0
    /**
     * Cursor of the row being filled. lineTop is its top and lineLeft is where the next item
     * starts. lineHeight is the largest item measurement so far, which becomes the step to the
     * next row.
     */
    private var lineHeight: Int = 0
    private var lineTop: Int = 0
    private var lineLeft: Int = 0
    /**
     * Views of the row being filled, keyed by position, waiting for centerLine to shift them.
     */
    private var viewsInLine = SparseArray<View>()
    private val orientationHelper: OrientationHelper

    private var centered: Boolean = false

    /**
     * Total distance scrolled down from the top; the clamp in scrollVerticallyBy keeps it from
     * going below 0.
     */
    private var scrollOffset: Int = 0

    init {
        lineLeft = paddingLeft
        // startAfterPadding and endAfterPadding of this vertical helper are the top and bottom
        // padding edges that bound filling and recycling.
        orientationHelper = OrientationHelper.createOrientationHelper(this, OrientationHelper.VERTICAL)
    }

    private fun fillInitial(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        fillRows(recycler, state, 0)
    }

    /**
     * Places the view at the cursor, saves its rect and advances the cursor. At lastPosition it
     * finishes the row, so the final row is centered even though no overflow ends it.
     */
    private fun addViewToLine(view: View, position: Int) {
        viewsInLine.put(position, view)
        layoutDecoratedWithMargins(
            view,
            lineLeft,
            lineTop,
            lineLeft + orientationHelper.getDecoratedMeasurement(view),
            lineTop + orientationHelper.getDecoratedMeasurementInOther(view)
        )

        // Adding scrollOffset stores the rect in content coordinates; the upward fill subtracts
        // the current scrollOffset to return to screen space. Example: placed at top 300 with
        // scrollOffset 1200, stored top is 1500; back at scrollOffset 1000 it is laid out at 500.
        val viewRect = Rect(
            lineLeft,
            lineTop + scrollOffset,
            lineLeft + orientationHelper.getDecoratedMeasurement(view),
            lineTop + orientationHelper.getDecoratedMeasurementInOther(view) + scrollOffset
        )

        lineRects.put(position, viewRect)


        lineLeft += orientationHelper.getDecoratedMeasurement(view)
        lineHeight = Math.max(lineHeight, orientationHelper.getDecoratedMeasurementInOther(view))

        if (position == lastPosition) {
            centerLine()
        }
    }

    /**
     * Does nothing unless setCentered(true) was called. Otherwise it shifts the row's views and
     * saved rects right by half the space left before the right padding edge, then clears
     * viewsInLine for the next row. Example: width 1080, paddingRight 40 and a row ending at 840
     * give a shift of 100.
     */
    private fun centerLine() {
        if (!centered) return

        val lineWith = lineLeft

        val leftOffset = (width - paddingRight - lineWith) / 2

        for (i in 0 until viewsInLine.size()) {
            val key = viewsInLine.keyAt(i)

            // get the object by the key.
            val view = viewsInLine.get(key)
            view.offsetLeftAndRight(leftOffset)
            val rect = lineRects.get(key)
            rect.offset(leftOffset, 0)
        }
        viewsInLine.clear()
    }

    /**
     * WRAP_CONTENT in both directions lets children keep their own size, so several can share a
     * row.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Read only when a row is finished; this setter does not trigger a layout pass itself.
     */
    fun setCentered(centered: Boolean) {
        this.centered = centered
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no items, scrap every child and drop any pending row views.
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            viewsInLine.clear()
            return
        }

        // A pre-layout pass with no children has nothing to rebuild.
        if (childCount == 0 && state.isPreLayout) {
            return
        }

        // Every full layout scraps all children and restarts from position 0 at scroll offset 0,
        // so the earlier scroll position is not kept.
        detachAndScrapAttachedViews(recycler)
        scrollOffset = 0
        firstPosition = 0
        lastPosition = itemCount

        fillInitial(recycler, state)
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    /**
     * Clamps dy at both ends and lets fillRows recycle and add children. Then it moves every child
     * by the distance fillRows returns and adds that distance to scrollOffset. The returned value
     * tells RecyclerView how far it actually scrolled.
     */
    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        var _dy = dy

        if (_dy == 0 || childCount == 0) {
            return 0
        }

        // Upward scrolling stops at the top: with scrollOffset 30 and dy -50, dy becomes -30.
        if (scrollOffset + _dy < 0) {
            _dy = -scrollOffset
        } else if (_dy > 0) {
            val view = getChildAt(childCount - 1)!!
            val position = getPosition(view)
            // Once the last item is attached, dy is capped by how far its bottom sits past the
            // bottom padding edge. Example: a bottom at 1900 against an edge at 1800 caps a dy of
            // 250 to 100; an exact fit stops the scroll.
            if (position == itemCount - 1) {
                val bottomOffset = height - paddingBottom - getDecoratedBottom(view)
                _dy = when {
                    bottomOffset > 0 -> -bottomOffset
                    bottomOffset == 0 -> 0
                    else -> Math.min(_dy, -bottomOffset)
                }
            }
        }
        // fillRows places new children relative to the unshifted ones, so the shift must follow
        // it.
        val filled = fillRows(recycler, state, _dy)
        scrollOffset += filled
        offsetChildrenVertical(-filled)

        return filled
    }

    /**
     * Returns the dy to apply, which may be reduced when the last item leaves a gap at the bottom.
     */
    private fun fillRows(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        dy: Int
    ): Int {
        var _dy: Int = dy
        lineTop = orientationHelper.startAfterPadding

        if (childCount > 0) {
            // recycle the views that scroll out of sight
            for (i in childCount - 1 downTo 0) {
                // Walking from the last child down keeps the indices of unvisited children valid
                // as views are removed.
                val view = getChildAt(i)
                if (_dy > 0) {
                    // A view whose bottom will sit above the top padding edge after the shift
                    // leaves, and firstPosition moves past it. The dy < 0 branch mirrors this at
                    // the bottom with lastPosition.
                    if (getDecoratedBottom(view!!) - _dy < lineTop) {
                        removeAndRecycleView(view, recycler)
                        firstPosition++
                    }
                } else if (_dy < 0) {
                    if (getDecoratedTop(view!!) - _dy > orientationHelper.endAfterPadding) {
                        removeAndRecycleView(view, recycler)
                        lastPosition--
                    }
                }
            }
        }

        // Default cursor when there are no children: the row starts at the left and top padding
        // edges.
        lineLeft = paddingLeft
        lineHeight = 0
        if (_dy >= 0) {
            var topPosition = firstPosition
            // Assume every remaining item may fit; an overflowing row lowers lastPosition.
            lastPosition = itemCount - 1

            // Continue the last child's row: the cursor resumes at that child's top and right
            // edges, and its measurement seeds lineHeight.
            if (childCount > 0) {
                val lastView = getChildAt(childCount - 1)!!
                topPosition = getPosition(lastView) + 1

                lineTop = getDecoratedTop(lastView)
                lineLeft = getDecoratedRight(lastView)
                lineHeight = Math.max(lineHeight, orientationHelper.getDecoratedMeasurementInOther(lastView))
            }

            if (topPosition <= lastPosition) {
                for (i in topPosition..lastPosition) {
                    val currentView = recycler.getViewForPosition(i)
                    addView(currentView)
                    measureChildWithMargins(currentView, 0, 0)

                    // The item fits in the current row if its right end stays within the right
                    // padding edge.
                    if (lineLeft + orientationHelper.getDecoratedMeasurement(currentView) <= width - paddingRight) {
                        addViewToLine(currentView, i)
                    } else {
                        // Row finished: center it, then move the cursor to the start of the next
                        // row, one lineHeight lower.
                        centerLine()
                        lineLeft = paddingLeft
                        lineTop += lineHeight
                        lineHeight = 0
                        // A new row that would start past the bottom padding edge after the shift
                        // is not shown. The view is recycled and filling stops at the previous
                        // position.
                        if (lineTop - _dy > orientationHelper.endAfterPadding) {
                            removeAndRecycleView(currentView, recycler)
                            lastPosition = i - 1
                            break
                        } else {
                            addViewToLine(currentView, i)
                        }
                    }
                }
            }

            val lastView = getChildAt(childCount - 1)!!
            // If the last item is attached and leaves a gap above the bottom padding edge, dy is
            // cut by the gap: a bottom at 1750 against 1800 turns a dy of 120 into 70.
            if (getPosition(lastView) == itemCount - 1) {
                val bottomOffset = orientationHelper.endAfterPadding - getDecoratedBottom(lastView)
                if (bottomOffset > 0) {
                    _dy -= bottomOffset
                }
            }
        } else {
            // scroll up
            var i = itemCount - 1
            // firstPosition starts at 0 and rises to just past the first item that stays hidden
            // above the top padding.
            firstPosition = 0

            if (childCount > 0) {
                val firstView = getChildAt(0)!!
                // Start just above the first child, so new children go in ahead of it in adapter
                // order.
                i = getPosition(firstView) - 1
            }

            if (i >= firstPosition) {
                var curLineRect: Rect
                for (j in i downTo firstPosition) {
                    // Relies on a rect recorded by an earlier downward fill, because items are not
                    // flowed into rows again on the way up.
                    curLineRect = lineRects.get(j)

                    // An item whose saved bottom stays above the top padding after the shift
                    // remains hidden, so it and every earlier item are skipped. Example: stored
                    // bottom 1100, scrollOffset 1200 and dy -50 give -50, which is above
                    // paddingTop 0.
                    if (curLineRect.bottom - scrollOffset - _dy < paddingTop) {
                        firstPosition = j + 1
                        break
                    }

                    val view = recycler.getViewForPosition(j)
                    // Index 0 keeps the child list in adapter order, which getChildAt(0) and
                    // getChildAt(childCount - 1) rely on.
                    addView(view, 0)
                    measureChildWithMargins(view, 0, 0)
                    // Uses the saved spot in screen terms before the shift that scrollVerticallyBy
                    // applies after this returns.
                    layoutDecoratedWithMargins(
                        view,
                        curLineRect.left,
                        curLineRect.top - scrollOffset,
                        curLineRect.right,
                        curLineRect.bottom - scrollOffset
                    )
                }
            }

        }

        return _dy
    }
}
