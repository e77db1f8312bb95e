package com.example.other.newplay.play

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ImageLoader
import com.example.config.model.Video
import com.example.config.setSingleClickListener
import com.example.other.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Her videos one per page. The first is her intro and always plays (as on her page); while she is
 * locked each other page shows the lock, and a tap asks for the unlock.
 */
class PlayNewAdapter(
    private var locked: Boolean,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<PlayItemHolder>() {

    interface ItemClickListener {
        fun onVideoClick(video: Video, position: Int)
        fun onVideoSelected(video: Video)
    }

    private val videos = ArrayList<Video>()

    fun setData(list: List<Video>?) {
        videos.clear()
        list?.let { videos.addAll(it) }
        notifyDataSetChanged()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        notifyDataSetChanged()
    }

    /** Whether the page at [position] shows the lock. */
    fun isLocked(position: Int): Boolean = locked && position > 0

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayItemHolder =
        PlayItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_play_new, parent, false))

    override fun onBindViewHolder(holder: PlayItemHolder, position: Int) {
        val video = videos[position]
        holder.bind(video, isLocked(position))
        holder.itemView.setSingleClickListener {
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setSingleClickListener
            if (isLocked(index)) listener.onVideoClick(videos[index], index) else listener.onVideoSelected(videos[index])
        }
    }

    /** The page that comes on screen plays while unlocked. */
    override fun onViewAttachedToWindow(holder: PlayItemHolder) {
        if (!isLocked(holder.adapterPosition)) holder.player.startPlayLogic()
    }

    override fun onViewDetachedFromWindow(holder: PlayItemHolder) {
        holder.player.onVideoPause()
    }
}

/** One page of the player: the video's cover with the lock, or its player once unlocked. */
class PlayItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cover: ImageView = view.findViewById(R.id.item_cover)
    val lock: View = view.findViewById(R.id.lock)
    val player: StandardGSYVideoPlayer = view.findViewById(R.id.item_player)

    fun bind(video: Video, locked: Boolean) {
        ImageLoader.with(itemView.context).load(video.coverUrl).error(R.drawable.error).into(cover)
        lock.visibility = if (locked) View.VISIBLE else View.GONE
        cover.visibility = if (locked) View.VISIBLE else View.GONE
        player.visibility = if (locked) View.GONE else View.VISIBLE
        if (!locked) player.setUp(video.playUrl, true, "")
    }
}
