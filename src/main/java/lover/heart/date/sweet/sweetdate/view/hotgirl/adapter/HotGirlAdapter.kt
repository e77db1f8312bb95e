/*
 * Binds each Girl into a row that shows a cached avatar cover, the nickname, call and message
 * buttons, and an inline video that starts playing the first URL of the first resource. Rows with
 * no resources hide both the player and the connect icon. Each bind gives the player a new
 * VideoCallback, which hides the connect icon when the video is prepared and hides the player too
 * when it completes. Clicks on call and message go to the item-child click handler.
 * releaseVisiblePlayers stops and detaches every player in the attached rows.
 */
package lover.heart.date.sweet.sweetdate.view.hotgirl.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.cache.IconUrlCache
import com.example.config.setSingleClickListener
import com.example.config.model.Girl
import com.example.config.view.RoundVideoView
import com.example.config.player.PlayerHolder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeet.social.live.chat.R

class HotGirlAdapter(layoutResId: Int, data: MutableList<Girl>?) :
    BaseQuickAdapter<Girl,BaseViewHolder>(layoutResId,data) {
    override fun convert(holder: BaseViewHolder, item: Girl) {
        val icon = holder.getView<ImageView>(R.id.iv_hot_girl_cover)
        val call = holder.getView<ImageView>(R.id.iv_hot_girl_call)
        val message = holder.getView<ImageView>(R.id.iv_hot_girl_message)
        val connect = holder.getView<ImageView>(R.id.iv_connect)
        val requestOptions = RequestOptions()
        // The blurred placeholder shows until the avatar loads, and the image is center-cropped
        // into the cover view.
        requestOptions.placeholder(R.drawable.show_blur).centerCrop()
        val draweeTransitionOptions =
            DrawableTransitionOptions.withCrossFade()
        // The first avatar URL is null when the avatar list is null or empty. The author id and
        // the whole list are passed along with it.
        IconUrlCache.instance.loadIcon(item.avatarList?.firstOrNull()?.url,item.authorId,item.avatarList,icon,requestOptions,draweeTransitionOptions)
        val player = holder.getView<RoundVideoView>(R.id.player)
        val resourceList = item.resourceList
        if (resourceList.isNullOrEmpty()){
            player.visibility = View.GONE
            connect.visibility = View.GONE
        }else{
            player.visibility = View.VISIBLE
            connect.visibility = View.VISIBLE

            // The branch has already checked that the list is non-empty, so index 0 exists.
            var smallVideo = item.resourceList?.get(0)

            player.playTag = "HotGirlDialogAdapter"
            // The tag and adapter position tie this player to its row.
            player.playPosition = holder.adapterPosition

            // Set up the source only when the player is not already playing this item's video
            val detailPlayer = player.currentPlayer
            // Setting the source again would restart a video that is already playing when the row
            // is rebound to the same item. A recycled row playing another item's video is set up.
            if (detailPlayer == null || !detailPlayer.isInPlayingState || detailPlayer.url != smallVideo?.playUrlList?.firstOrNull()){
                player.setUpLazy(smallVideo?.playUrlList?.firstOrNull(),true,null,null, "")
            }
            player.setVideoAllCallBack(VideoCallback(player, item,connect, holder))

            // A player key with no registered holder gives null, so nothing is marked as playing.
            val playerHolder = PlayerHolder.getHolders()[player.getKey()] as PlayerHolder?
            playerHolder?.setPlaying(true)
            player.startPlayLogic()
        }
        call?.let {
            // The position is read when the click happens, not at bind time, so a row that has
            // moved reports where it is now.
            it.setSingleClickListener { clicked ->
                setOnItemChildClick(clicked, holder.adapterPosition)
            }
        }

        message?.let {
            it.setSingleClickListener { clicked ->
                setOnItemChildClick(clicked, holder.adapterPosition)
            }
        }
        holder.setText(R.id.tv_hot_girl_name,item?.nickname)

    }

    fun releaseVisiblePlayers() {
        if (data.isNullOrEmpty())
            return

        val layoutManager = recyclerView.layoutManager
        val last: Int = layoutManager?.childCount!!
        // The range includes childCount. For that last index getChildAt returns null, and the safe
        // call skips it.
        for (index in 0..last) {
            val itemView: View? = layoutManager.getChildAt(index)
            val holder = itemView?.let { recyclerView.getChildViewHolder(it) }

            (holder as? BaseViewHolder)?.let {
                val player  =  it.getView<RoundVideoView>(R.id.player)
                player?.apply {
                    release()
                    setVideoAllCallBack(null)
                    // This global release runs once for each row that has a player.
                    GSYVideoManager.releaseAllVideos()
                }
            }
        }
    }

}
