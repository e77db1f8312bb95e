/*
 * A RecyclerView adapter for live recommendation cards that keeps its own list of
 * LiveRecommendItem. setData replaces the list and addData appends to it; both redraw everything,
 * and only setData reports an empty result through onEmpty. onCreateViewHolder records the screen
 * width, which onBindViewHolder uses to size each card as a half-width tile. Binding then fills
 * the cover, texts, live animation and lock from the item. Card clicks go to listener.onItemClick
 * with the item, the card view and the bound position.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.config.LiveStatusKeys
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.App
import com.example.config.SystemUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class RecommendAdapter2(val listener: OnItemActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getData hands out this same list, so a caller who changes it directly skips the notify
     * calls.
     */
    private val items = ArrayList<LiveRecommendItem>()
    /**
     * Stays 0 until the first onCreateViewHolder; binding comes after creation, so by then it
     * holds the screen width.
     */
    private var itemWidth = 0

    init {
        AutoSizeUtils.dp2px(App.instance, 0F)
    }


    interface OnItemActionListener {
        fun onItemClick(item: LiveRecommendItem, view: View, position: Int)
        fun onEmpty()
    }



    /**
     * Appends and redraws, but never calls onEmpty, even if the list stays empty.
     */
    fun addData(newData: List<LiveRecommendItem>) {
        items.addAll(newData)
        notifyDataSetChanged()
    }

    fun getData(): ArrayList<LiveRecommendItem> {
        return items
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to girls do not show.
     * onEmpty fires after the redraw, and only when zero items remain.
     */
    fun setData(girls: List<LiveRecommendItem>) {
        items.clear()
        items.addAll(girls)
        notifyDataSetChanged()
        if (items.size == 0) {
            listener.onEmpty()
        }
    }

    /**
     * Every row uses the same view type, whatever its position.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.log("recommend", "onBindViewHolder: $holder")


        if (items.isEmpty()) {
            return
        }
        val girl = items[position]


        // The cast holds because onCreateViewHolder only ever creates RecommendViewHolder.
        val holder2 = holder as RecommendViewHolder




        with(holder2) {
            if (holder2.getCardView() != null) {
                // Both sizes subtract a 16dp margin from the screen width and halve it; the height
                // adds 70dp on top. For example, with a 1080px screen where 16dp is 48px and 70dp
                // is 210px, the card is 516px wide and 726px tall.
                holder2.getCardView().layoutParams.width = (itemWidth - AutoSizeUtils.dp2px(holder2.getCardView().context, 16f)) / 2
                holder2.getCardView().layoutParams.height = (itemWidth - AutoSizeUtils.dp2px(holder2.getCardView().context, 16f)) / 2 + AutoSizeUtils.dp2px(holder2.getCardView().context, 70f)
                // The listener is set again on every bind, so a recycled card reports the item and
                // position from its latest bind.
                holder2.getCardView()?.setSingleClickListener {
                    listener.onItemClick(girl, holder2.getCardView(), position)
                }
            }
            val options = RequestOptions().placeholder(R.drawable.show_blur).centerCrop()

            val transitionOptions = DrawableTransitionOptions.withCrossFade()
            // Loads the cover with the show_blur placeholder, a center crop and a cross-fade.
            IconUrlCache.instance.loadIcon(girl.liveCover, girl.streamerInfo?.udid, null, getAvatarView(), options, transitionOptions)
            getNameView().text = girl.streamerInfo?.nickname
            // A missing streamer or count yields null text, which a TextView shows as empty.
            getLikeNumView().text = girl.streamerInfo?.hotNum?.toString()
            getAgeView().text = girl.streamerInfo?.age?.toString()
            // Every card shows the same default coins-per-minute value from CommonConfig, followed
            // by a tab.
            getCoinCountView().text = CommonConfig.getInstance().getDefaultCoinsPerMin().toString() + "\t"
            // A null livingDesc clears the text this recycled view last held.
            if (girl.livingDesc != null) {
                getDescView().text = girl.livingDesc
            } else {
                getDescView().text = ""
            }

            // The status icon is hidden in both branches. Only the live case shows and plays the
            // Lottie animation; otherwise the animation is hidden and cancelled, so a recycled
            // card stops the playback it had before.
            if (girl.liveStatus == LiveStatusKeys.living) {
                getStatusView().visibility = View.GONE
                getLivingAnimView().visibility = View.VISIBLE
                getLivingAnimView().playAnimation()
                getRemPlayTxtView().text = LiveStatusKeys.living
            } else {
                getStatusView().visibility = View.GONE
                getLivingAnimView().visibility = View.GONE
                getLivingAnimView()?.cancelAnimation()
                getRemPlayTxtView().text = LiveStatusKeys.liveEnd
            }
            val paidLive = girl.paidLive
            // A null paidLive hides the lock view.
            if (paidLive != null) {
                // Only an explicit true shows the lock.
                if (paidLive) {
                    getLockView().visibility = View.VISIBLE
                } else {
                    getLockView().visibility = View.GONE
                }
            } else {
                getLockView().visibility = View.GONE
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Read again for every new holder, from the parent's context.
        itemWidth = SystemUtil.getScreenWidth(parent.context)
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.item_recommend_live_layout, parent, false)
        return RecommendViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up its child views once per holder and gives them out through getters, so binding
     * avoids repeated findViewById calls.
     */
    class RecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private  val cardLayout: CardView = itemView.findViewById(R.id.card_layout)
        private  val girlImage: ImageView = itemView.findViewById(R.id.girl_img)
        private  val nameView: TextView = itemView.findViewById(R.id.girl_name)
        private  val descView: TextView = itemView.findViewById(R.id.girl_des)
        private  val likeNumView: TextView = itemView.findViewById(R.id.like_num)
        private  val ageView: TextView = itemView.findViewById(R.id.girl_age)

        init {
            val countryView: ImageView = itemView.findViewById(R.id.flag)
            val countryName: TextView = itemView.findViewById(R.id.girl_country)
        }

        private  val coinCountView = itemView.findViewById<TextView>(R.id.girl_coin_peer_minute)

        init {
            val statusViewLy: LinearLayout = itemView.findViewById(R.id.rem_play_ll)
        }

        private  val statusView: AppCompatImageView = itemView.findViewById(R.id.iv_status)
        private  val remPlayText: AppCompatTextView = itemView.findViewById(R.id.rem_play_txt)
        private  val livingAnimation = itemView.findViewById<LottieAnimationView>(R.id.living_animation)
        private  val lockView = itemView.findViewById<ImageView>(R.id.lock)
        fun getCardView(): CardView {
            return cardLayout
        }

        fun getCoinCountView():TextView{
            return coinCountView
        }
        fun getAgeView():TextView{
            return ageView
        }

        fun getDescView():TextView{
            return descView
        }

        fun getAvatarView(): ImageView {
            return girlImage
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getLikeNumView(): TextView {
            return likeNumView
        }

        fun getLivingAnimView(): LottieAnimationView {
            return livingAnimation
        }

        fun getLockView(): ImageView {
            return lockView
        }

        fun getStatusView(): AppCompatImageView {
            return statusView
        }

        fun getRemPlayTxtView(): AppCompatTextView{
            return remPlayText
        }


    }


}
