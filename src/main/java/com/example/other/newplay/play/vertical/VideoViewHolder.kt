/*
 * Caches the child views of one video item in a RecyclerView, looked up once at construction; it
 * matches AdVideoViewHolder except for the native ad container. Each lookup is cast to a non-null
 * type, so a layout lacking any of these ids makes construction throw.
 */
package com.example.other.newplay.play.vertical

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.DoubleUrlVideoFull
import com.example.other.R
import com.willy.ratingbar.ScaleRatingBar

class VideoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * A separate builder per holder, so options set while binding one item stay with that holder.
     */
    val videoOption = com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
    /**
     * Cast through View, so a mismatched widget type fails here with a cast error.
     */
    val playerView: DoubleUrlVideoFull = itemView.findViewById<View>(R.id.item_player) as DoubleUrlVideoFull

    /**
     * Runs in textual order with the property initializers, after playerView and before icon.
     */
    init {
        // The cover view must be present, but it is not kept
        itemView.findViewById<View>(R.id.item_cover) as ImageView
    }

    val icon: ImageView = itemView.findViewById<View>(R.id.icon) as ImageView
    val author :AppCompatTextView = itemView.findViewById<View>(R.id.author) as AppCompatTextView
    val age: AppCompatTextView = itemView.findViewById<View>(R.id.age) as AppCompatTextView
    val desc: AppCompatTextView = itemView.findViewById<View>(R.id.desc) as AppCompatTextView
    val price: AppCompatTextView = itemView.findViewById<View>(R.id.price) as AppCompatTextView
    val toVideoLayout: LinearLayout = itemView.findViewById<View>(R.id.to_video) as LinearLayout
    val toChat: ImageView = itemView.findViewById<View>(R.id.to_chat) as ImageView
    val location: TextView = itemView.findViewById<View>(R.id.location) as TextView
    val toCall: ImageView = itemView.findViewById<View>(R.id.to_call) as ImageView
    val sendGift: ImageView = itemView.findViewById<View>(R.id.send_gift) as ImageView
    val rating: ScaleRatingBar = itemView.findViewById<View>(R.id.rating) as ScaleRatingBar
    val likeNum: TextView = itemView.findViewById<View>(R.id.like_num) as TextView
    val report: ImageView = itemView.findViewById<View>(R.id.report) as ImageView
}
