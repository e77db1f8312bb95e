/*
 * Shows the chat lines of a call as white text rows. updateMessages replaces the whole list at
 * once and redraws.
 */
package com.brasabex.video.live.live

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The chat lines of an online match call, one text row each. */
class LiveChatAdapter : RecyclerView.Adapter<LiveChatAdapter.LineHolder>() {
    /**
     * A private copy, so changes to the caller's list reach the rows only through the next
     * updateMessages.
     */
    private val lines = ArrayList<String>()

    fun updateMessages(messages: List<String>) {
        lines.clear()
        lines.addAll(messages)
        // Every row is redrawn because the whole list was replaced.
        notifyDataSetChanged()
    }

    override fun getItemCount() = lines.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LineHolder(TextView(parent.context).apply {
        setTextColor(Color.WHITE)
        // The padding is in pixels, not dp.
        setPadding(12, 6, 12, 6)
    })

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        holder.text.text = lines[position]
    }

    class LineHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
