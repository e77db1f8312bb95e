/*
 * Holds the timeline text view of a row, looked up once when the holder is created so that each
 * bind reuses it.
 */
package com.example.other.chat

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class TimelineViewHolder(view: View): RecyclerView.ViewHolder(view) {
    private val timeline = view.findViewById<AppCompatTextView>(R.id.timeline)


    fun getTimeline() = timeline
}
