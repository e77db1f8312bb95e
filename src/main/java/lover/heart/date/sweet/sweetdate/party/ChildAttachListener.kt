/*
 * Receives RecyclerView child attach and detach callbacks and does nothing for either of them.
 */
package lover.heart.date.sweet.sweetdate.party

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChildAttachListener : RecyclerView.OnChildAttachStateChangeListener{
    override fun onChildViewDetachedFromWindow(view: View) {
    }

    override fun onChildViewAttachedToWindow(view: View) {
    }

}
