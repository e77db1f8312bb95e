/*
 * Shows gift models as rows with an icon, a name and a coin price, and hands the tapped gift to a
 * GiftClickListener. onCreateViewHolder inflates a row and wraps it in a GiftViewHolder, which
 * finds the three views once. onBindViewHolder fills those views from the model at the position
 * and attaches the click handler. The adapter keeps the ArrayList it was given rather than a copy,
 * so its count and rows reflect that list's current contents.
 */
package com.brasabex.video.live.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.App2
import com.example.config.GiftResolver
import com.example.config.ImageLoader
import com.example.config.model.gift.GiftModel
import com.example.config.setSingleClickListener
import com.brasabex.video.live.R

class GiftChatAdapter(
    private val gifts: ArrayList<GiftModel>,
    val listener: GiftClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = gifts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only GiftViewHolder instances.
        val viewHolder = holder as GiftViewHolder
        val gifts = gifts[position]
        ImageLoader.with(App2.AppContext.getContext())
            .load(GiftResolver.giftIconRes(gifts.name)).into(viewHolder.image)
        viewHolder.name.text = gifts.name
        viewHolder.price.text = gifts.coins.toString()
        val itemView = holder.itemView
        itemView?.let {
            itemView.setSingleClickListener {
                // The lambda captures the model read for this position, and that model is what the
                // listener receives.
                listener.onGiftClick(gifts)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GiftViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_gift_chat_live, parent, false)
    )

    interface GiftClickListener {
        fun onGiftClick(gift: GiftModel)
    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        /**
         * This id comes from the com.example.other R class, not this module's R, so the row layout
         * must contain it.
         */
        val name: TextView = itemView.findViewById(com.example.other.R.id.gift_name_tv)
        val price: AppCompatTextView = itemView.findViewById(R.id.price)
    }
}
