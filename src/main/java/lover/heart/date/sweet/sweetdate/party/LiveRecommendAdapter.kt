/*
 * Binds live-room recommendation cards for a RecyclerView and reports clicks and empty data
 * through OnItemActionListener. setItems replaces the list and calls onDataEmpty when the list
 * ends up empty, while appendItems adds to the end without that check; both redraw the whole list.
 * Each card gets a title, a people count and decoration drawables chosen by its position. Its
 * Lottie animation runs only while the card is attached to the window.
 */
package lover.heart.date.sweet.sweetdate.party

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.config.App2
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.model.liveroom.LiveRecommendItem
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.App
import com.example.config.SystemUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class LiveRecommendAdapter(var listener: OnItemActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list; the methods here that change it are setItems and appendItems.
     */
    var items: ArrayList<LiveRecommendItem> = ArrayList()

    init {
        AutoSizeUtils.dp2px(App.instance, 0.0f)
    }

    override fun getItemCount(): Int {
        if (this.items.isEmpty()) {
            return 0
        }
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type and onCreateViewHolder always builds a
        // RecommendViewHolder, which is what the cast in onBindViewHolder relies on.
        return 1
    }

     override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.log("recommend","onBindViewHolder: "+holder);
        if (this.items.isNotEmpty()) {
            var item = this.items[position]
            var viewHolder = holder as RecommendViewHolder
            // The click reports the item and position as they were at bind time.
            viewHolder.itemView.setSingleClickListener {
                listener.onItemClick(item,it,position)
            }
            viewHolder.titleText.text = item.liveTitle
            viewHolder.peopleNumText.text = "${item.liveUserNum} people"
            // cycles through five card and people drawables
            val index = position%5
            // For example, position 7 gives index 2 and loads card3 and people3; the drawable
            // names are resolved at runtime with getIdentifier.
            viewHolder.backgroundImage.setBackgroundResource(App2.AppContext.getContext().resources.getIdentifier("card${index+1}","drawable",App2.AppContext.getContext().packageName))
            viewHolder.peopleImage.setBackgroundResource(App2.AppContext.getContext().resources.getIdentifier("people${index+1}","drawable",App2.AppContext.getContext().packageName))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        SystemUtil.getScreenWidth(parent.context)
        return RecommendViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_mult_live_layout, parent, false)
        )
    }

    fun setItems(girls: List<LiveRecommendItem>) {
        this.items.clear()
        this.items.addAll(girls)
        this.notifyDataSetChanged()
        // Only a full replacement with an empty list reports onDataEmpty.
        if (this.items.size == 0) {
            this.listener.onDataEmpty()
        }
    }

    fun appendItems(newData: List<LiveRecommendItem>) {
        this.items.addAll(newData)
        this.notifyDataSetChanged()
    }

     override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val viewHolder2: RecommendViewHolder? = holder as? RecommendViewHolder
        // Starts the live animation when the card appears; onViewDetachedFromWindow cancels it so
        // off-screen cards stop animating.
        viewHolder2?.livingAnimation?.playAnimation()
    }

     override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val viewHolder2: RecommendViewHolder? = holder as? RecommendViewHolder
        viewHolder2?.livingAnimation?.cancelAnimation()
    }

    /**
     * Looks up all child views once, when the holder is created, so binding only assigns values.
     */
    class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemView: View = itemView
        val backgroundImage: ImageView = itemView.findViewById(R.id.bg_iv)
        val titleText: TextView = itemView.findViewById<TextView>(R.id.title_tv)
        val peopleImage: ImageView = itemView.findViewById<ImageView>(R.id.people_iv)
        val peopleNumText: TextView = itemView.findViewById<TextView>(R.id.people_num_tv)
        val livingAnimation: LottieAnimationView = itemView.findViewById<LottieAnimationView>(R.id.living_animation)
    }


    interface OnItemActionListener {
        fun onItemClick(liveRecommendItem: LiveRecommendItem, view: View, position: Int)
        fun onDataEmpty()
    }
}
