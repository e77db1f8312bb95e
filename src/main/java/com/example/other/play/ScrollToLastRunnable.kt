/*
 * Scrolls the activity's chat list to the adapter's last item when run; the item and animate
 * arguments are not stored.
 */
package com.example.other.play

import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.ChatItem
import com.example.other.R

internal class ScrollToLastRunnable(
    private val adapter: PlayChatAdapter,
    private val activity: PlayVideoNewActivity,
    item: ChatItem,
    animate: Boolean
) : Runnable {
    override fun run() {
        val recyclerView = activity.findViewById<RecyclerView>(R.id.chat_list)
        // The safe call skips the scroll when no chat list view is found.
        recyclerView?.scrollToPosition(adapter.itemCount - 1)
    }
}
