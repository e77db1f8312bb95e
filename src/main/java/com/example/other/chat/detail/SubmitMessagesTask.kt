/*
 * Runnable that replaces the whole item list of a ChatAdapter with the given messages and then
 * scrolls toward the last row.
 */
package com.example.other.chat.detail

import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.ChatAdapter

internal class SubmitMessagesTask(
    private val adapter: RecyclerView.Adapter<*>,
    private val fragment: ChatFragment,
    private val messages: List<ChatItem>
) : Runnable {
    override fun run() {
        (adapter as ChatAdapter).setItems(messages)
        val itemCount = (adapter as ChatAdapter).itemCount
        // The safe call skips scrolling when the list view lookup returns null.
        fragment.findViewCached<RecyclerView>(R.id.list)?.scrollToPosition(itemCount - 1)
    }
}
