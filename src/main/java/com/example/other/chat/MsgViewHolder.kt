/*
 * Holds the one text view of a plain message row, found once so that every bind reuses it.
 */
package com.example.other.chat

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class MsgViewHolder(view: View): RecyclerView.ViewHolder(view) {
    private val msgText = view.findViewById<AppCompatTextView>(R.id.msg_tv)

    fun getMsgText() = msgText
}
