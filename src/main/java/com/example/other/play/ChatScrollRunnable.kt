/*
 * Appends new chat messages to the chat adapter and scrolls the chat list to its last item. The
 * adapter must be a PlayChatAdapter, or the cast throws.
 */
package com.example.other.play

import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class ChatScrollRunnable(
    private val chatAdapter: RecyclerView.Adapter<*>,
    private val play: PlayVideoNewActivity,
    private val newMessages: List<Any>
) : Runnable {
    override fun run() {
        (chatAdapter as PlayChatAdapter).addMessages(newMessages)
        val lastVisiblePosition = (chatAdapter as PlayChatAdapter).itemCount
        val chatListRecyclerView: RecyclerView? = play.findViewById(R.id.chat_list)
        // With 10 items after adding, this scrolls to position 9. A missing list view skips the
        // scroll.
        chatListRecyclerView?.scrollToPosition(lastVisiblePosition - 1)
    }
}
