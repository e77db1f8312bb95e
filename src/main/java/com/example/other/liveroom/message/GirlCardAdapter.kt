/*
 * Binds each Girl into a card with name, description and like count. The background image is
 * loaded through IconUrlCache from the first avatar URL, keyed with the author id and the full
 * avatar list, using a blurred placeholder and a cross-fade. A live girl shows the status strip
 * with its Lottie animation playing, and any other girl hides the strip and stops the animation.
 */
package com.example.other.liveroom.message

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.cache.IconUrlCache
import com.example.config.model.Girl
import com.example.other.R

class GirlCardAdapter(layoutResId: Int, data: ArrayList<Girl>) :
        BaseQuickAdapter<Girl, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: Girl) {
        holder.setText(R.id.name, item.nickname)
        holder.setText(R.id.desc, item.description)
        // toString is needed because BaseViewHolder.setText with an Int takes a string resource
        // id, not a number to show.
        holder.setText(R.id.user_count, item.likeCount.toString())
        // The show_blur drawable fills the image while it loads and also stays there if the load
        // fails.
        val options: RequestOptions = RequestOptions()
        options.placeholder(R.drawable.show_blur)
                .error(R.drawable.show_blur)
                .centerCrop()
        val transitionOptions: DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
        IconUrlCache.getInstance().loadIcon(
                item.avatarList?.firstOrNull()?.url,
                item.authorId,
                item.avatarList,
                holder.getView<ImageView>(R.id.iv_bg),
                options,
                transitionOptions)
        // Both branches set the strip and the animation explicitly, so a recycled card from a live
        // girl does not keep animating for one who is offline.
        if (item.living) {
            holder.getView<LinearLayout>(R.id.ll_status_layout).visibility = View.VISIBLE
            holder.getView<LottieAnimationView>(R.id.living_animation).playAnimation()
        } else {
            holder.getView<LinearLayout>(R.id.ll_status_layout).visibility = View.GONE
            holder.getView<LottieAnimationView>(R.id.living_animation).cancelAnimation()
        }
    }
}
