/*
 * Runnable that adds chat items to a ChatAdapter one by one on a timer, scrolling to the newest
 * row after each addition.
 */
package com.example.other.chat.detail

import androidx.recyclerview.widget.RecyclerView
import com.example.config.ThreadUtils
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.ChatAdapter

internal class DelayedAddMessagesTask(
    private val adapter: RecyclerView.Adapter<*>,
    private val fragment: ChatFragment,
    private val messages: List<ChatItem>
) : Runnable {
    override fun run() {
        for (index in messages.indices) {
            // Every delay is scheduled at once rather than chained, and item i waits i seconds, so
            // three messages land at 0, 1000 and 2000 ms.
            ThreadUtils.postDelayed({
                (adapter as ChatAdapter).addItem(messages[index], postCheckAtMins = false)
                val itemCount = (adapter as ChatAdapter).itemCount
                // The safe call skips scrolling if the list view is not found when a delayed post
                // fires.
                fragment.findViewCached<RecyclerView>(R.id.list)?.scrollToPosition(itemCount - 1)
            }, index * 1000L)
        }
    }
}
