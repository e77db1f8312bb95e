/*
 * Binds Girl rows into square cards for a recommend grid, sized from a screen width read once.
 * Rows are either appended through appendData or replaced through refreshData, which diffs the
 * current list against the new one with DiffCallback before swapping it in. convert fills each
 * card from its Girl: the call icon, texts, flag, online status, avatar border, and either a
 * blurred locked preview or the real avatar, chosen by tab type and VIP state.
 * onViewAttachedToWindow passes the ids of the first thirty hot-tab rows to reportTab as they come
 * on screen.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.cache.IconUrlCache
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.LocaleFormatter
import com.example.config.config.IntFlags
import com.example.config.model.Girl
import com.example.config.setSingleClickListener
import com.example.config.view.RoundImageView
import com.umeet.social.live.chat.R

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.meet.diff.DiffCallback
import com.example.config.SystemUtil

import me.jessyan.autosize.utils.AutoSizeUtils

@SuppressLint("SetTextI18n")
class RecommendAdapter(
    layoutId: Int,
    list: MutableList<Girl>?,
    type: RecommendBaseFragment.FragmentType
) : BaseDelegateMultiAdapter<Girl, BaseViewHolder>(list) {
    /**
     * Returns the adapter's own backing list rather than a copy, so it reflects every append or
     * replacement at once.
     */
    val girls: List<Girl>
        get() = data
    /**
     * Fixed at construction; it decides whether rows are reported on attach and whether NEW and
     * POPULAR cards are locked.
     */
    private var fragmentType: RecommendBaseFragment.FragmentType = type

    /**
     * Computed on first read and then kept, so a later change in screen width does not resize
     * cards already bound or bound afterwards.
     */
    private val sourceValue: Int by lazy {
        SystemUtil.getScreenWidth(App2.AppContext.getContext())
    }

    val screenWidth get() =sourceValue




    /**
     * Adds rows at the end and announces only the inserted range, so existing rows are not
     * rebound.
     */
    fun appendData( newData: ArrayList<Girl>) {
        // Returning here avoids announcing an insert of zero rows.
        if (newData.isEmpty()) return
        val startPosition = data.size
        val lastNewIndex = newData.size
        data.addAll(newData)
        // With 20 rows present and 10 new ones, this reports 10 rows inserted starting at position
        // 20.
        notifyItemRangeInserted(startPosition, lastNewIndex)

    }



    @SuppressLint("unused")
    @Suppress("unused")
    fun refreshData(girls: ArrayList<Girl>) {
        // The diff has to be taken before setNewInstance replaces data. In DiffCallback rows match
        // only on equal non-null authorId and girlOnlineStatus plus equal living, so a row with a
        // null id or status is never matched and shows as a removal plus an insertion.
        val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffCallback(data, girls), false)
        setNewInstance(girls)
        // Dispatching after the swap means the recycler's notifications line up with the new list
        // that binding reads from.
        result.dispatchUpdatesTo(this)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (girls == null) {
            return
        }
        // A holder not yet laid out reports a negative position; the bounds also cap reporting at
        // positions 0 to 29.
        val layoutPosition = holder.layoutPosition
        if (layoutPosition < 0 || layoutPosition >= girls.size || layoutPosition >= 30) {
            return
        }
        val girl: Girl? = girls[layoutPosition]
        if (fragmentType == RecommendBaseFragment.FragmentType.HOT) {
            reportTab(
                when {
                    // The id falls back from a non-blank authorId to udid, then to an empty
                    // string; a girl with authorId "  " and udid "u1" is reported as "u1".
                    girl != null && !girl.authorId.isNullOrBlank() -> girl.authorId
                    girl != null -> girl.udid ?: ""
                    else -> ""
                }, "hot"
            )
        }
    }

    override fun convert(holder: BaseViewHolder, item: Girl) {
        when (holder.itemViewType) {
            IntFlags.zero -> {

                val card = holder.getView<CardView>(R.id.card_layout)
                // Two cards share a row, with 16dp taken off the width in total; on a 1080px
                // screen where 16dp is 48px, each card is 516px wide.
                card.layoutParams.width =
                    (screenWidth - AutoSizeUtils.dp2px(App2.AppContext.getContext(), 16f)) / 2
                // The height is the card width plus 70dp, giving a square image area with a strip
                // below it for text.
                card.layoutParams.height =
                    (screenWidth - AutoSizeUtils.dp2px(App2.AppContext.getContext(), 16f)) / 2 + AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        70f
                    )

                val iv = holder.getView<ImageView>(R.id.to_message)
                // While notifying is on, the regular call icon is shown whatever showFree says.
                if (CommonConfig.instance.isNotifying) {
                    iv.setImageResource(R.drawable.likeme_video_call)
                } else {
                    item.let {
                        if (it.showFree) {

                            iv.setImageResource(R.drawable.free_video_call)
                        } else {

                            iv.setImageResource(R.drawable.likeme_video_call)
                        }
                    }
                }
                // The position is read when the tap happens, not at bind time, so taps stay
                // correct after rows are inserted above.
                iv.setSingleClickListener { setOnItemChildClick(iv, holder.adapterPosition) }

                holder.setText(R.id.girl_name, item.nickname)
                holder.setText(R.id.girl_des, item.description)
                holder.setText(R.id.like_num, "${item.followCount}")
                holder.setText(R.id.girl_age, "${item.age}")

                // A null coinsPerMin shows the configured default price.
                holder.setText(
                    R.id.girl_coin_peer_minute,
                    "${item.coinsPerMin ?: CommonConfig.instance.getDefaultCoinsPerMin()}"
                )
                // Flag and country are looked up with udid when authorId is null or blank, and
                // with authorId otherwise.
                if (item.authorId.isNullOrBlank()) {
                    ImageLoader.with(App.instance)
                        .load(LocaleFormatter.getFlagRes(item.locale, item.udid))
                        .into(holder.getView<ImageView>(R.id.flag))
                    holder.setText(
                        R.id.girl_country,
                        LocaleFormatter.getCountryName(item.locale, item.udid)
                    )
                } else {
                    ImageLoader.with(App.instance)
                        .load(LocaleFormatter.getFlagRes(item.locale, item.authorId))
                        .into(holder.getView<ImageView>(R.id.flag))
                    holder.setText(
                        R.id.girl_country,
                        LocaleFormatter.getCountryName(item.locale, item.authorId)
                    )
                }

                val tagsShow = holder.getView<LinearLayoutCompat>(R.id.cl_hot)
                // Hidden first so a recycled card does not keep the previous girl's label;
                // INVISIBLE keeps the tag's space in the layout.
                tagsShow.visibility = View.INVISIBLE
                val label = item.label
                if (label != null) {
                    tagsShow.visibility = View.VISIBLE
                    holder.setText(R.id.tv_hot_label, label)
                }

                // Each branch sets the visibility of the views it uses, so a recycled card is
                // reset. Only "Living" plays the animation, and any other status text hides the
                // whole status block.
                when (item.girlOnlineStatus) {
                    "Living" -> {
                        holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.VISIBLE
                        holder.setText(R.id.rem_play_txt, item.girlOnlineStatus)
                        holder.getView<AppCompatImageView>(R.id.iv_status).visibility = View.GONE
                        val animationView = holder.getView<LottieAnimationView>(R.id.living_animation)
                        animationView.visibility = View.VISIBLE
                        animationView.playAnimation()

                    }

                    "Online" -> {
                        holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.VISIBLE
                        holder.setText(R.id.rem_play_txt, item.girlOnlineStatus)
                        holder.getView<AppCompatImageView>(R.id.iv_status).visibility = View.VISIBLE
                        holder.getView<AppCompatImageView>(R.id.iv_status)
                            .setImageResource(R.drawable.online)

                        val animationView = holder.getView<LottieAnimationView>(R.id.living_animation)
                        animationView.visibility = View.GONE
                        animationView.cancelAnimation()
                    }
                    else -> {
                        holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.GONE
                        val animationView = holder.getView<LottieAnimationView>(R.id.living_animation)
                        animationView.visibility = View.GONE
                        animationView.cancelAnimation()
                    }
                }
                val rvAvatar = holder.getView<RoundImageView>(R.id.girl_img)


                // Live girls get a 1.5dp red border around the avatar; the other case clears both
                // color and width so recycled cards lose it.
                if (item.living) {
                    rvAvatar.setBorderColor(Color.parseColor("#E76762"))
                    rvAvatar.setBorderWidth(AutoSizeUtils.dp2px(App2.AppContext.getContext(), 1.5f))
                } else {
                    rvAvatar.setBorderColor(Color.parseColor("#00000000"))
                    rvAvatar.setBorderWidth(0)
                }

                when (fragmentType) {
                    RecommendBaseFragment.FragmentType.NEW, RecommendBaseFragment.FragmentType.POPULAR -> {
                        // Without an active VIP these tabs show a lock and a blurred copy of the
                        // first avatar, and the real avatar is not loaded through IconUrlCache.
                        if (!CommonConfig.instance.isVipActive) {

                            holder.getView<ImageView>(R.id.iv_recommend_lock)?.apply {
                                visibility = View.VISIBLE
                                setSingleClickListener { setOnItemChildClick(this, holder.adapterPosition) }
                            }

                            holder.getView<ImageView>(R.id.iv_recommend_bg)?.apply {
                                visibility = View.VISIBLE

                                // A missing avatar list or URL falls through to the blur1 error
                                // image.
                                val load = ImageLoader.with(App2.AppContext.getContext())
                                      .load(item.avatarList?.firstOrNull()?.url)
                                    .placeholder(R.drawable.blur1)
                                    .error(R.drawable.blur1)

                                // BlurTransformation takes a blur radius of 25 and scales the
                                // image down by 5 before blurring.
                                load.apply(RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(25, 5)))
                                    .into(this)

                                setSingleClickListener { setOnItemChildClick(this, holder.adapterPosition) }
                            }
                        } else {
                            // A VIP sees the real avatar loaded through IconUrlCache, with a
                            // cross-fade and a blurred placeholder, and both lock overlays are
                            // hidden.
                            val options = RequestOptions()
                                .placeholder(R.drawable.show_blur)
                                .centerCrop()

                            val transitionOptions = DrawableTransitionOptions.withCrossFade()
                            val iconUrlCache = IconUrlCache.instance
                            iconUrlCache.loadIcon(
                                item.avatarList?.firstOrNull()?.url,
                                item.authorId,
                                item.avatarList,
                                holder.getView(R.id.girl_img),
                                options, transitionOptions
                            )
                            holder.getView<ImageView>(R.id.iv_recommend_lock)?.apply {
                                visibility = View.GONE
                            }
                            holder.getView<ImageView>(R.id.iv_recommend_bg)?.apply {
                                visibility = View.GONE

                            }
                        }
                    }
                    else -> {
                        // All other tabs always load the real avatar, whatever the VIP state.
                        val options = RequestOptions()
                            .placeholder(R.drawable.show_blur)
                            .centerCrop()
                        val transitionOptions = DrawableTransitionOptions.withCrossFade()
                        val iconUrlCache = IconUrlCache.instance
                        iconUrlCache.loadIcon(
                            item.avatarList?.firstOrNull()?.url,
                            item.authorId,
                            item.avatarList,
                            holder.getView(R.id.girl_img),
                            options, transitionOptions
                        )
                        // The overlays are hidden here because a recycled holder may still show
                        // them from a locked NEW or POPULAR card.
                        holder.getView<ImageView>(R.id.iv_recommend_lock)?.apply {
                            visibility = View.GONE
                        }
                        holder.getView<ImageView>(R.id.iv_recommend_bg)?.apply {
                            visibility = View.GONE
                        }
                    }
                }

                // A null paidLive hides the lock, as a row that was never bound has it.
                holder.setVisible(R.id.lock, item.paidLive == true)


            }
            IntFlags.other -> {

            }
        }

    }

    fun reportTab(authorId: String, tabName: String) {

    }
}
