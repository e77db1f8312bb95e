/*
 * Feeds a batch of chat messages into the chat adapter one at a time, a second apart, scrolling to
 * the newest message after each insert.
 */
package com.example.other.play

import androidx.recyclerview.widget.RecyclerView
import com.example.config.ThreadUtils
import com.example.config.model.ChatItem
import com.example.other.R

internal class StaggeredScrollRunnable(
    private val adapter: RecyclerView.Adapter<*>,
    private val activity: PlayVideoNewActivity,
    private val messages: MutableList<ChatItem>
) : Runnable {
    override fun run() {
        val size = messages.size
        // Every post is scheduled at once with a delay of i * 1000 ms, so the third message (i =
        // 2) appears after 2 seconds; messages[index] is read only when each post runs.
        for (i in 0 until size) {
            val index = i
            // each message is inserted one second after the previous one
            ThreadUtils.postDelayed({
                (adapter as PlayChatAdapter).insertItem(messages[index], false)
                val count = (adapter as PlayChatAdapter).getItemCount()
                val recyclerView = activity.findViewById<RecyclerView>(R.id.chat_list)
                recyclerView?.scrollToPosition(count - 1)
            }, i * 1000L)
        }
    }
}
