/*
 * Replaces the chat adapter's messages with the parent task's list and scrolls to the newest row,
 * so ten messages scroll to position 9.
 */
package com.brasabex.video.live.live

import androidx.recyclerview.widget.RecyclerView
import com.brasabex.video.live.R

class LiveActivityChatScrollTask(
    private val adapter: RecyclerView.Adapter<*>,
    private val parent: LiveActivityChatRefreshTask
) : Runnable {
    override fun run() {
        val chatAdapter = adapter as LiveChatAdapter
        chatAdapter.updateMessages(parent.messages)
        val itemCount = chatAdapter.itemCount
        parent.activity.findViewById<RecyclerView>(R.id.live_chat_list)?.scrollToPosition(itemCount - 1)
    }
}
