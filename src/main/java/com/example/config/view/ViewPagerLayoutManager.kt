package com.example.config.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.r
import com.example.config.Logger

class ViewPagerLayoutManager :
    LinearLayoutManager {
    private var snapHelper: r? = null
    private var pageListener: PageListener? = null
    constructor(context: Context, orientation: Int,reverseLayout :Boolean)  : super(context, orientation,reverseLayout){
        initSnapHelper()
    }


    // Last scroll delta; its sign tells the direction of the page release
     private var drift = 0


    private inner class AttachStateListener : RecyclerView.p {
        override fun b(view: View) {
            Logger.log(TAG, "onChildViewDetachedFromWindow: ")
            // Zero counts as positive here, so a release with no scroll yet, or after a zero
            // delta, is reported as true.
            if (drift >= 0) {

                Logger.log(TAG, "onChildViewDetachedFromWindow: mdrift:$drift")
                if (pageListener != null) {
                    Logger.log(TAG, "onChildViewDetachedFromWindow: onPageReleased")
                    pageListener?.onPageReleased(true, o0(view))
                }

            } else {
                Logger.log(TAG, "onChildViewDetachedFromWindow:  mdrift<0")
                Logger.log(TAG, "onChildViewDetachedFromWindow: onPageReleased")
                if (pageListener != null) {
                    pageListener?.onPageReleased(false, o0(view))
                }
            }
        }

        override fun d(view: View) {
            Logger.log(TAG, "onChildViewAttachedToWindow: ")
            if (pageListener != null && U() == 1) {
                pageListener?.onPageAttached()
            }

        }
    }

    private val attachStateListener : AttachStateListener

    init {
        attachStateListener = AttachStateListener()
    }
    private fun initSnapHelper() {
        snapHelper = r()
    }
    private var recyclerView: RecyclerView? = null
    override fun F1(dx: Int, recycler: androidx.recyclerview.widget.RecyclerView.u, state: androidx.recyclerview.widget.RecyclerView.y): Int {
        // Horizontal and vertical deltas share drift, and each call overwrites it, so only the
        // latest delta survives.
        drift = dx
        Logger.log(TAG, "scrollHorizontallyBy: dx$dx")
        return super.F1(dx, recycler, state)
    }

    override fun H1(dy: Int, recycler: androidx.recyclerview.widget.RecyclerView.u, state: androidx.recyclerview.widget.RecyclerView.y): Int {
        drift = dy
        Logger.log(TAG, "scrollVerticallyBy: dy:$dy")
        return super.H1(dy, recycler, state)
    }

    override fun O0(view: RecyclerView?) {
        super.O0(view)
        // snapHelper is set by the constructor, so it is non-null here; view must be non-null or
        // the next lines throw.
        snapHelper!!.b(view)
        recyclerView = view
        view!!.addOnChildAttachStateChangeListener(attachStateListener)
    }

    override fun f1(recycler: androidx.recyclerview.widget.RecyclerView.u, state: androidx.recyclerview.widget.RecyclerView.y) {
        super.f1(recycler, state)
    }

    override fun m1(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val view = snapHelper!!.h(this)
            // When h() finds no view, the idle state passes without notifying the listener.
            if (view != null) {
                val position = o0(view)
                Logger.log(TAG, "onScrollStateChanged:SCROLL_STATE_IDLE " + 0)
                if (pageListener != null && U() == 1) {
                    Logger.log(TAG, "onScrollStateChanged: onpageSelected")
                    // The second flag is true only when position equals j0() - 1; with j0()
                    // returning 5, only position 4 gets true.
                    pageListener?.onPageSelected(position, position == j0() - 1)
                }
            }
        } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            Logger.log(TAG, "onScrollStateChanged: SCROLL_STATE_DRAGGING 1")
        } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {
            Logger.log(TAG, "onScrollStateChanged:SCROLL_STATE_SETTLING 2")
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setPageListener(listener: PageListener) {
        pageListener = listener
    }

    companion object {
         private const val TAG = "ViewPagerLayoutManager"
    }
}
