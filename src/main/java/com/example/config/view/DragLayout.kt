/*
 * A ConstraintLayout whose first inflated child can be dragged by touch within the layout's bounds
 * through a ViewDragHelper. Touch events go to the helper for both interception and handling, and
 * its callback captures only that child, clamps its position and records where it moved. onLayout
 * reapplies the recorded position after the normal constraint pass, so a later layout does not put
 * the child back in its constrained place.
 */
package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.widget.ViewDragHelper
import com.example.config.Logger
import kotlin.math.max
import kotlin.math.min

/**
 * Lets its first child be dragged around inside this layout.
 */
class DragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var dragHelper: ViewDragHelper? = null
    private var dragChild: View? = null
    private val logTag = "DragLayout"
    private var viewCaptured = false
    private var dragged = false
    private var dragLeft = 0
    private var dragTop = 0

    /**
     * This block must stay below the dragHelper declaration: property initializers and init blocks
     * run in source order, and the null initializer would otherwise overwrite the helper.
     */
    init {
        initDragHelper()
    }

    private fun initDragHelper() {
        dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
            override fun getOrderedChildIndex(index: Int): Int {
                super.getOrderedChildIndex(index)
                return index
            }

            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                super.onViewPositionChanged(changedView, left, top, dx, dy)
                dragged = true
                dragLeft = left
                dragTop = top
            }

            // A positive range lets the helper start a horizontal drag even on a child that
            // consumes clicks; the value is the spare width, for example 1080 minus 200 gives 880.
            override fun getViewHorizontalDragRange(child: View): Int {
                Logger.log(logTag,"measuredWidth:${measuredWidth} child.measuredWidth:${child.measuredWidth}")
                return measuredWidth - child.measuredWidth
            }

            override fun getViewVerticalDragRange(child: View): Int {
                Logger.log(logTag,"measuredHeight:${measuredHeight} child.measuredHeight:${child.measuredHeight}")
                return measuredHeight - child.measuredHeight
            }

            override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
                super.onEdgeDragStarted(edgeFlags, pointerId)
            }

            // Keeps the left edge between paddingLeft and the spare width: with width 1080, child
            // width 200 and no padding, a requested left of -30 becomes 0 and 1000 becomes 880.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                val leftBound = paddingLeft
                val rightBound = width - child.width
                return min(max(left, leftBound), rightBound)
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                val topBound = paddingTop
                val bottomBound = height - child.height
                return min(max(top, topBound), bottomBound)
            }


            override fun onEdgeLock(edgeFlags: Int): Boolean {
                return super.onEdgeLock(edgeFlags)
            }

            override fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {
                super.onEdgeTouched(edgeFlags, pointerId)
            }

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                super.onViewCaptured(capturedChild, activePointerId)
            }

            override fun onViewDragStateChanged(state: Int) {
                super.onViewDragStateChanged(state)
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                super.onViewReleased(releasedChild, xvel, yvel)
                viewCaptured = false
                Logger.log(logTag,"onViewReleased ")
            }

            // Only the child found in onFinishInflate is captured, and the result is kept in
            // viewCaptured for onTouchEvent to report.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                viewCaptured = child == dragChild
                Logger.log(logTag,"tryCaptureView ret:${viewCaptured}")
                return viewCaptured
            }
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        dragChild = getChildAt(0)
    }

    /**
     * Once any drag has happened, the child is placed at the last position seen in
     * onViewPositionChanged, keeping its measured size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val child = dragChild ?: return
        if (dragged) child.layout(dragLeft, dragTop, dragLeft + child.measuredWidth, dragTop + child.measuredHeight)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper!!.shouldInterceptTouchEvent(ev);
    }

    /**
     * Returning viewCaptured keeps the gesture in this layout only while the child is captured;
     * returning false on a down event means the rest of that gesture is not delivered here.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        dragHelper?.processTouchEvent(e)
        return viewCaptured;
    }

}
