/*
 * Shows Girl profiles as cards, each with a circular avatar, a background built from the same
 * avatar, name, age and locale, and reports a tapped card's position and Girl to the
 * ItemClickListener. When showVideo is true, a card whose Girl has resources plays the first URL
 * of the first resource in its RoundVideoView. Every player is tagged "BusyPopGirlAdapter", the
 * same key used to fetch the shared PlayerHolder manager. The adapter keeps the RecyclerView it is
 * attached to so that releaseVideoPlayers can walk the cards currently laid out and release their
 * players.
 */
package com.example.other.play

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.config.setSingleClickListener
import com.example.config.model.Girl
import com.example.config.view.RoundVideoView
import com.example.config.player.PlayerHolder
import com.example.other.R

/**
 * girlList is only read and is never reassigned. With showVideo at its default of false, cards
 * show images only.
 */
class GirlAdapter(
    private var girlList: List<Girl>,
    val itemClickLister: ItemClickListener,
    private val showVideo: Boolean = false
) : RecyclerView.Adapter<GirlAdapter.GirlViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GirlViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.pop_item_girl_info, parent, false)
        return GirlViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, girl: Girl)
    }

    /**
     * player is nullable, so all the video code below is skipped for a layout without R.id.player.
     */
    inner class GirlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.girl_name)
        val girl_icon: ImageView = itemView.findViewById(R.id.girl_icon)
        val location: TextView = itemView.findViewById(R.id.girl_location)
        val age: TextView = itemView.findViewById(R.id.girl_age)
        val girl_background: ImageView = itemView.findViewById(R.id.girl_background)
        val player: RoundVideoView? = itemView.findViewById(R.id.player)
        val connect: ImageView = itemView.findViewById(R.id.iv_connect)
        val callBtn: ImageView = itemView.findViewById(R.id.call_btn)
    }

    override fun getItemCount(): Int {
        return girlList.size
    }

    override fun onBindViewHolder(holder: GirlViewHolder, position: Int) {
        val girl = girlList[position]
        holder.name.text = girl.nickname
        // Age is prefixed with the ♀ sign, so age 23 shows "♀23".
        holder.age.text = "♀${girl.age}"
        holder.location.text = girl.locale

        // The URL is null for a null or empty avatarList and is otherwise the first avatar's url.
        // The author id and the whole list go to the cache as well.
        IconUrlCache.instance.loadIcon(
            if (girl.avatarList.isNullOrEmpty()) null else girl.avatarList?.get(0)?.url,
            girl.authorId,
            girl.avatarList,
            holder.girl_icon,
            RequestOptions().transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            transitionOptions = DrawableTransitionOptions.withCrossFade()
        )
        // Loads the same avatar source again for the background, with no circle crop and a
        // different placeholder.
        IconUrlCache.instance.loadIcon(
            if (girl.avatarList.isNullOrEmpty()) null else girl.avatarList?.get(0)?.url,
            girl.authorId,
            girl.avatarList,
            holder.girl_background,
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.guide_3_1),
            transitionOptions = DrawableTransitionOptions.withCrossFade(),
        )

        // With showVideo false, the player and connect views keep whatever visibility the layout
        // or an earlier bind gave them.
        if (showVideo) {
            holder.player?.apply {
                // A null resourceList fails this check, so that card takes the else branch and
                // hides both views.
                if (girl.resourceList?.isNotEmpty() == true) {
                    visibility = View.VISIBLE
                    // The connect icon shows while the video loads and is hidden again in
                    // onPrepared or when playback completes.
                    holder.connect.visibility = View.VISIBLE
                    val resource = girl.resourceList?.get(0)
                    setPlayTag("BusyPopGirlAdapter")
                    // The play position is the holder's current adapter position, read at bind
                    // time.
                    setPlayPosition(holder.adapterPosition)
                    // Setup is skipped while the player is already playing this girl's video, so
                    // rebinding an active card does not restart it. Only the first URL of the first
                    // resource is used.
                    if (currentPlayer?.isInPlayingState != true || currentPlayer?.url != resource?.playUrlList?.firstOrNull()) {
                        setUpLazy(
                            resource?.playUrlList?.firstOrNull(),
                            true,
                            null,
                            null,
                            ""
                        )
                    }
                    // A new callback is set on every bind and captures this holder, so its
                    // visibility changes apply to the views of this card.
                    setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                        override fun onAutoComplete(url: String?, vararg objects: Any?) {
                            super.onAutoComplete(url, *objects)
                            // When the video ends, the player and the connect icon are hidden, so
                            // the card falls back to its images.
                            visibility = View.GONE
                            holder.connect.visibility = View.GONE
                        }

                        override fun onStartPrepared(url: String?, vararg objects: Any?) {
                            super.onStartPrepared(url, *objects)
                        }

                        override fun onPrepared(url: String?, vararg objects: Any?) {
                            super.onPrepared(url, *objects)
                            holder.connect.visibility = View.GONE
                        }
                    })

                    // The shared manager under this tag is marked as playing before playback
                    // starts.
                    PlayerHolder.VideoPlayerManager().getManager("BusyPopGirlAdapter").setPlaying(true)
                    // startPlayLogic runs on every bind, including binds that skipped setUpLazy.
                    startPlayLogic()
                } else {
                    visibility = View.GONE
                    holder.connect.visibility = View.GONE
                }
            }
        }

        // The click reports the position captured at bind time together with that Girl.
        holder.itemView.setSingleClickListener {
            itemClickLister.onItemClick(position, girl)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stored so that releaseVideoPlayers can reach the views that are currently laid out.
        this.recyclerView = recyclerView
    }

    private var recyclerView: RecyclerView? = null

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cleared on detach so the adapter does not keep the old RecyclerView.
        this.recyclerView = null
    }

    /**
     * 释放视频播放器
     */
    fun releaseVideoPlayers() {
        // An empty list returns early, before the RecyclerView or its layout manager is touched.
        if (girlList.isEmpty()) {
            return
        }
        val layoutManager = recyclerView?.layoutManager
        // Walks only the children the layout manager has laid out, not every item in girlList.
        for (child in 0..layoutManager?.childCount!!) {
            // A missing child gives a null holder, which the type check below skips.
            val vh = layoutManager.getChildAt(child)?.let { recyclerView?.getChildViewHolder(it) }
            if (vh !is GirlViewHolder) {
                continue
            }
            val videoPlayer = vh.player
            if (videoPlayer != null) {
                // The callbacks are cleared after release so that onAutoComplete and onPrepared no
                // longer touch this card. releaseAllVideos is then called once for each card that
                // has a player.
                videoPlayer.release()
                videoPlayer.setVideoAllCallBack(null)
                com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
            }
        }
    }
}
