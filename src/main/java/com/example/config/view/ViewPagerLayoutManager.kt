/*
 * Makes a RecyclerView page one item at a time and reports page events to a single PageListener. A
 * PagerSnapHelper, created in the constructor, is bound to the RecyclerView in onAttachedToWindow,
 * along with a child attach/detach listener. Both scroll overrides store the latest scroll delta
 * in drift. When a child detaches, the sign of drift decides the direction flag sent with
 * onPageReleased. When scrolling goes idle, the snapped view's position is reported through
 * onPageSelected. Events that come before setPageListener is called are dropped.
 */
package com.example.config.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.example.config.Logger

class ViewPagerLayoutManager :
    LinearLayoutManager {
    /**
     * Created by initSnapHelper in the constructor, so the !! uses in onAttachedToWindow and
     * onScrollStateChanged depend on that call having run first.
     */
    private var snapHelper: PagerSnapHelper? = null
    private var pageListener: PageListener? = null
    constructor(context: Context, orientation: Int,reverseLayout :Boolean)  : super(context, orientation,reverseLayout){
        initSnapHelper()
    }


    // Last scroll delta; its sign tells the direction of the page release
     private var drift = 0


    /**
     * Receives attach and detach callbacks for child views of the RecyclerView this manager is
     * bound to.
     */
    private inner class AttachStateListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewDetachedFromWindow(view: View) {
            Logger.log(TAG, "onChildViewDetachedFromWindow: ")
            // A zero drift counts as forward. For example, dy = 12 reports released with true and
            // dy = -12 reports false.
            if (drift >= 0) {

                Logger.log(TAG, "onChildViewDetachedFromWindow: mdrift:$drift")
                if (pageListener != null) {
                    Logger.log(TAG, "onChildViewDetachedFromWindow: onPageReleased")
                    pageListener?.onPageReleased(true, getPosition(view))
                }

            } else {
                Logger.log(TAG, "onChildViewDetachedFromWindow:  mdrift<0")
                Logger.log(TAG, "onChildViewDetachedFromWindow: onPageReleased")
                if (pageListener != null) {
                    pageListener?.onPageReleased(false, getPosition(view))
                }
            }
        }

        /**
         * The childCount == 1 check fires onPageAttached only when a single page is laid out, not
         * while two pages overlap mid-scroll.
         */
        override fun onChildViewAttachedToWindow(view: View) {
            Logger.log(TAG, "onChildViewAttachedToWindow: ")
            if (pageListener != null && childCount == 1) {
                pageListener?.onPageAttached()
            }

        }
    }

    private val attachStateListener : AttachStateListener

    /**
     * Runs before the secondary constructor body, so the listener exists by the time
     * onAttachedToWindow can use it.
     */
    init {
        attachStateListener = AttachStateListener()
    }
    private fun initSnapHelper() {
        snapHelper = PagerSnapHelper()
    }
    private var recyclerView: RecyclerView? = null
    override fun scrollHorizontallyBy(dx: Int, recycler: androidx.recyclerview.widget.RecyclerView.Recycler, state: androidx.recyclerview.widget.RecyclerView.State): Int {
        // Stored before delegating so the detach callback that the scroll triggers sees this
        // delta's sign.
        drift = dx
        Logger.log(TAG, "scrollHorizontallyBy: dx$dx")
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: androidx.recyclerview.widget.RecyclerView.Recycler, state: androidx.recyclerview.widget.RecyclerView.State): Int {
        drift = dy
        Logger.log(TAG, "scrollVerticallyBy: dy:$dy")
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        snapHelper!!.attachToRecyclerView(view)
        recyclerView = view
        // Removing before adding keeps repeated attaches from registering the listener twice.
        view!!.removeOnChildAttachStateChangeListener(attachStateListener)
        view.addOnChildAttachStateChangeListener(attachStateListener)
    }

    override fun onLayoutChildren(recycler: androidx.recyclerview.widget.RecyclerView.Recycler, state: androidx.recyclerview.widget.RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Null when the snap helper finds no child to snap to, for example when nothing is
            // laid out, and then no event is sent.
            val view = snapHelper!!.findSnapView(this)
            if (view != null) {
                val position = getPosition(view)
                Logger.log(TAG, "onScrollStateChanged:SCROLL_STATE_IDLE " + 0)
                if (pageListener != null && childCount == 1) {
                    Logger.log(TAG, "onScrollStateChanged: onpageSelected")
                    // The second flag is true only when position equals itemCount - 1; with itemCount
                    // returning 5, only position 4 gets true.
                    pageListener?.onPageSelected(position, position == itemCount - 1)
                }
            }
        } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            Logger.log(TAG, "onScrollStateChanged: SCROLL_STATE_DRAGGING 1")
        } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {
            Logger.log(TAG, "onScrollStateChanged:SCROLL_STATE_SETTLING 2")
        }
    }

    /**
     * Replaces any earlier listener. Only one is kept.
     */
    fun setPageListener(listener: PageListener) {
        pageListener = listener
    }

    companion object {
         private const val TAG = "ViewPagerLayoutManager"
    }
}
