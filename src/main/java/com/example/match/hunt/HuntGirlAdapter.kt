/*
 * Binds each Girl to a card view holder. Each bind clears the like and pass labels, sizes the gap
 * line and the bottom gradient, and loads the first avatar twice, once plain and once
 * circle-cropped. It also fills in name, description and age. A tap on the cover area or on the
 * round icon records a click event, then passes the girl to the listener. The holder offers
 * showLike, showPass and hideLabels so a caller can drive label feedback while a card is dragged.
 */
package com.example.match.hunt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.Girl
import com.example.config.view.AutoScrollRecyclerView
import com.example.match.R
import org.json.JSONObject
import kotlin.math.abs

/**
 * The list is kept by reference, and getItemCount reads its current size. Changes to it show only
 * after the usual RecyclerView notify call.
 */
class HuntGirlAdapter(
    private val girls: ArrayList<Girl>,
    listener: OnGirlClickListener
) : RecyclerView.Adapter<HuntGirlAdapter.GirlViewHolder>() {

    /**
     * Click handlers read this property at tap time. Setting it to null therefore stops callbacks
     * even for cards already bound.
     */
    var listener: OnGirlClickListener? = listener

    interface OnGirlClickListener {
        fun onGirlClick(girl: Girl)
    }

    override fun onBindViewHolder(holder: GirlViewHolder, position: Int) {
        val girl = this.girls[position]
        girl?.let {
            // Clears label alpha left over from the card this recycled holder showed before.
            holder.likeText.alpha = 0.0f
            holder.passText.alpha = 0.0f

            // The gap height comes from shared config, not from the layout file.
            holder.gapLine.layoutParams.height = CommonConfig.getInstance().getPageSize2()
            // Sets the gradient to a quarter of the screen height, for example 600 px on a 2400 px
            // tall display.
            holder.gradient.layoutParams.height =
                holder.itemView.context.resources.displayMetrics.heightPixels / 4

            // Both loads share one cross-fade. The thumb gets the first avatar URL untransformed;
            // the icon gets the same URL circle-cropped, with girl_blur_round as placeholder.
            val requestOptions = DrawableTransitionOptions.withCrossFade()
            IconUrlCache.getInstance().loadIcon(
                girl.avatarList?.firstOrNull()?.url,
                girl.authorId,
                girl.avatarList,
                holder.thumb,
                RequestOptions(),
                requestOptions
            )
            IconUrlCache.getInstance().loadIcon(
                girl.avatarList?.firstOrNull()?.url,
                girl.authorId,
                girl.avatarList,
                holder.icon,
                (RequestOptions().transform(CircleCrop()) as RequestOptions).placeholder(R.drawable.girl_blur_round),
                requestOptions
            )


            holder.authorText.text = girl.nickname
            holder.descText.text = girl.description
            girl.age = girl.age
            holder.ageText.text = girl.age.toString()

            Logger.log("hunt_test", "name:" + girl.nickname)
            // Hidden on every bind, whatever the holder showed before.
            holder.authorStatus.visibility = View.GONE

            // The event is built inside try, so a JSON error only prints a trace and the listener
            // is still told about the tap.
            holder.authorCoverClick?.setSingleClickListener {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(LogKeys.cardType, "CARD")
                    jsonObject.put(LogKeys.clickName, "video_player")
                    jsonObject.put(LogKeys.clickAction, "REDIRECT")
                    jsonObject.put("page_url", "video_call")
                    jsonObject.put("author_id_str", girl.authorId)
                    EventLogger.instance.trackClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener?.onGirlClick(girl)
            }
            // Same flow as the cover tap; only the logged card type differs.
            holder.icon?.setSingleClickListener {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(LogKeys.cardType, "AVATOR")
                    jsonObject.put(LogKeys.clickName, "video_player")
                    jsonObject.put(LogKeys.clickAction, "REDIRECT")
                    jsonObject.put("page_url", "video_call")
                    jsonObject.put("author_id_str", girl.authorId)
                    EventLogger.instance.trackClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener?.onGirlClick(girl)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GirlViewHolder {
        return GirlViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_hunt_girl, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return girls.size
    }


    /**
     * Views are looked up and cast once, at creation. A missing view or one of another type fails
     * here, not during binding.
     */
    inner class GirlViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gradient = view.findViewById<View>(R.id.gradient) as View
        private val heart = view.findViewById<View>(R.id.heart) as LottieAnimationView
        val thumb = view.findViewById<View>(R.id.thumb) as ImageView
        private val connect = view.findViewById<View>(R.id.connect) as ImageView
        val authorCoverClick: View = view.findViewById<View>(R.id.author_cover_click)
        val likeText = view.findViewById<View>(R.id.like) as AppCompatTextView
        val passText = view.findViewById<View>(R.id.pass) as AppCompatTextView
        val icon = view.findViewById<View>(R.id.icon) as ImageView
        val authorImg = view.findViewById<View>(R.id.author_img) as AutoScrollRecyclerView
        val authorText = view.findViewById<View>(R.id.author) as AppCompatTextView
        val ageText = view.findViewById<View>(R.id.age) as AppCompatTextView
        private val authorLayout = view.findViewById<View>(R.id.author_layout) as ConstraintLayout
        val authorPlayer = view.findViewById<View>(R.id.author_player) as NoLoadWithDoubleUrlVideo
        private val authorPlayerCover = view.findViewById<View>(R.id.author_player_cover) as ImageView
        val authorStatus = view.findViewById<View>(R.id.author_status) as AppCompatTextView
        private val connecting = view.findViewById<View>(R.id.connecting) as LottieAnimationView
        private val likeBtn = view.findViewById<View>(R.id.like_btn) as ImageView
        private val whatsappInfo = view.findViewById<View>(R.id.whatsapp_info) as FrameLayout
        private val whatappNeedCoin = view.findViewById<View>(R.id.whatapp_need_coin) as ImageView
        private val whatappAccountLayout =
            view.findViewById<View>(R.id.whatapp_account_layout) as LinearLayout
        private val whatappAccount = view.findViewById<View>(R.id.whatapp_account) as TextView
        var gapLine = view.findViewById<View>(R.id.gap_line1) as View
        val descText = view.findViewById<View>(R.id.desc) as AppCompatTextView

        // Swipe feedback: hides both labels, or shows the like / pass label with the progress as alpha
        fun hideLabels(progress: Float) {
            likeText.visibility = View.GONE
            passText.visibility = View.GONE
        }

        /**
         * Uses progress as the alpha directly, so it expects a value from 0 to 1.
         */
        fun showLike(progress: Float) {
            passText.visibility = View.GONE
            likeText.visibility = View.VISIBLE
            likeText.alpha = progress
        }

        /**
         * abs turns a negative drag into a visible label, for example -0.4 becomes alpha 0.4.
         */
        fun showPass(progress: Float) {
            likeText.visibility = View.GONE
            passText.visibility = View.VISIBLE
            passText.alpha = abs(progress)
        }
    }


}
