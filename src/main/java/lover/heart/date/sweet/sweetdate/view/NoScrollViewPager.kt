/*
 * Swallows all touches at both the intercept and the touch stage, so a drag never moves the pager,
 * and makes every one-argument setCurrentItem call jump to its page without the smooth-scroll
 * animation.
 */
package lover.heart.date.sweet.sweetdate.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** The home pager: pages change only through the bottom bar, never by swiping. */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
