/*
 * Runnable that scrolls the fragment's list RecyclerView to the adapter's last item; if the
 * fragment has no view or list, it does nothing.
 */
package com.example.other.chat.detail

import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.ChatAdapter

internal class ScrollToBottom(private val adapter: ChatAdapter, private val fragment: ChatFragment, item: ChatItem, flag: Boolean) : Runnable {
    override fun run() {
        fragment.view?.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(adapter.getItemCount() - 1)
    }
}
