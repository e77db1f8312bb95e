/*
 * Shows her videos as cover tiles, each with a lock or a play icon and a line of hashtags, and
 * passes taps to an AdapterListener. The lock on each row is read from the held Girl when the row
 * is bound. After she is unlocked, refreshGirl or updateGirl must be called so the rows are
 * redrawn. addData adds pages to the same list the adapter reads.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ImageLoader
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.setSingleClickListener
import com.example.other.R

/**
 * Her videos in a row. The first is her intro and always opens; the others open while she is
 * unlocked and ask for the unlock while she is locked.
 */
class AuthorAdapter(
    private val videos: ArrayList<Video>,
    private var girl: Girl,
    private val listener: AdapterListener
) : RecyclerView.Adapter<AuthorAdapter.VideoHolder>() {

    /**
     * Receives the row's video and its position at tap time; unlockVideo receives only her author
     * id.
     */
    interface AdapterListener {
        fun introVideo(item: Video, position: Int)
        fun onPlayVideoClicked(item: Video, position: Int)
        fun unlockVideo(authorId: String)
    }

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.cover)
        val lock: ImageView = view.findViewById(R.id.lock)
        val play: ImageView = view.findViewById(R.id.play)
        val tags: TextView = view.findViewById(R.id.tags)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_author_video, parent, false))

    override fun getItemCount(): Int = videos.size

    /**
     * Binds from the current girl, so a row bound while she was locked keeps its lock icon until
     * the next rebind.
     */
    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val video = videos[position]
        // Row 0 is never locked; for example, with a locked girl, rows 1 and up show the lock icon
        // and hide the play icon.
        val locked = girl.locked && position > 0
        ImageLoader.with(holder.itemView.context).load(video.coverUrl)
            .placeholder(R.drawable.error).error(R.drawable.error).into(holder.cover)
        holder.lock.visibility = if (locked) View.VISIBLE else View.GONE
        holder.play.visibility = if (locked) View.GONE else View.VISIBLE
        // For tags "a" and "b" this shows "#a #b"; a null tag list shows an empty line.
        holder.tags.text = video.tagList?.joinToString(" ") { "#" + it.name } ?: ""
        holder.itemView.setSingleClickListener {
            // The position is read when the row is tapped, not when it was bound, because rows can
            // move after binding; a row being removed reports NO_POSITION and the tap is ignored.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setSingleClickListener
            when {
                index == 0 -> listener.introVideo(videos[index], index)
                // If she has no author id, "-1" is passed on.
                girl.locked -> listener.unlockVideo(girl.authorId ?: "-1")
                else -> listener.onPlayVideoClicked(videos[index], index)
            }
        }
    }

    /** Adds a page to the list this adapter shows (the page's own list). */
    fun addData(page: ArrayList<Video>) {
        // When handed its own list, the caller has already filled it, so nothing is added. Adding
        // the list to itself would double every row.
        if (page === videos) {
            notifyDataSetChanged()
            return
        }
        // For example, with 20 rows shown and a page of 20, the rows inserted are 20 to 39.
        val start = videos.size
        videos.addAll(page)
        notifyItemRangeInserted(start, page.size)
    }

    /**
     * Every row past the first may change its lock state, so all rows are rebound.
     */
    fun refreshGirl(girl: Girl) {
        this.girl = girl
        notifyDataSetChanged()
    }

    fun updateGirl(girl: Girl) {
        refreshGirl(girl)
    }
}
