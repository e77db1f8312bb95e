/*
 * Holds the icon, its container layout and the video message text of a call row. Each view is
 * looked up once when the holder is built, and binding code reuses it through the getters.
 */
package com.example.other.chat

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class CallViewHolder(view: View): RecyclerView.ViewHolder(view) {
    private val layout = view.findViewById<ConstraintLayout>(R.id.phone_icon_layout)
    private val videoMsg = view.findViewById<AppCompatTextView>(R.id.video_msg)
    /**
     * The cast makes construction throw if the icon view is missing or is not an ImageView.
     */
    private val icon = view.findViewById<View>(R.id.icon) as ImageView


    fun getIcon() = icon

    fun getLayout() = layout

    fun getVideoMsg() = videoMsg
}
