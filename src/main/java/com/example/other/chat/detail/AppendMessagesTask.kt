/*
 * Runnable that appends a batch of chat items to the adapter and scrolls the list to its last row;
 * the adapter must be a ChatAdapter, since the cast throws otherwise.
 */
package com.example.other.chat.detail

import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.ChatAdapter

internal class AppendMessagesTask(
    private val adapter: RecyclerView.Adapter<*>,
    private val fragment: ChatFragment,
    private val messages: ArrayList<ChatItem>
) : Runnable {
    override fun run() {
        (adapter as ChatAdapter).appendItems(messages)
        // An empty batch leaves the scroll position unchanged.
        if (messages.isNotEmpty()) {
            fragment.findViewCached<RecyclerView>(R.id.list)!!
                .scrollToPosition(adapter.itemCount - 1)
        }
    }
}
