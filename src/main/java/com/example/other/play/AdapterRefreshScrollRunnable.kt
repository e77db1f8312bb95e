/*
 * Swaps the chat adapter's messages for the given list, then scrolls the chat list to its newest
 * message.
 */
package com.example.other.play

import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.ChatItem
import com.example.other.R

internal class AdapterRefreshScrollRunnable(
    private val adapter: RecyclerView.Adapter<*>,
    private val activity: PlayVideoNewActivity,
    private val list: java.util.ArrayList<ChatItem>
) : Runnable {
    override fun run() {
        (adapter as PlayChatAdapter).setMessages(list)
        // Skipped on empty lists, where size - 1 would be -1.
        if (list.isNotEmpty()) {
            val recyclerView: RecyclerView = activity.findViewById<RecyclerView>(R.id.chat_list)
            recyclerView.scrollToPosition(list.size - 1)
        }
    }
}
