/*
 * Runnable that replaces the chat adapter's items, then scrolls the list to the new last item.
 */
package com.example.other.chat.detail

import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.ChatAdapter

internal class SetDataAndScroll(private val adapter: RecyclerView.Adapter<*>, private val fragment: ChatFragment, private val list: List<ChatItem>) : Runnable {
    override fun run() {
        (adapter as ChatAdapter).setItems(list)
        var itemCount = (adapter as ChatAdapter).getItemCount()
        // With 8 items this scrolls to position 7; a fragment with no view skips the scroll.
        fragment.view?.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(itemCount - 1)
    }
}
