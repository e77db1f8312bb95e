/*
 * Shows gifts in a list, with each row giving the gift's icon, name and coin price, and passes a
 * tapped gift to the listener given at construction. The adapter keeps the caller's list and does
 * not copy it, so the count and each bind read whatever that list holds at the time.
 */
package com.example.other.chat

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
import com.example.other.R

class GiftAdapter(
    private val giftData  : ArrayList<GiftModel>,
    val param : GiftClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface GiftClickListener {
        fun onGiftClick(gift: GiftModel)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself, and the parent is
        // still passed so the row's layout params can be resolved against it.
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_gift_chat_live,
                parent,
                false
            )
        return GiftViewHolder(view)

    }

    override fun getItemCount(): Int {
        return giftData.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates GiftViewHolder instances.
        val viewHolder = holder as GiftViewHolder
        val gift = giftData[position]

        // The icon is found from the gift's name, not from any other field of the model.
        ImageLoader.with(App2.AppContext.getContext()).load(GiftResolver.giftIconRes(gift.name)).into(viewHolder.icon)
        viewHolder.name.text = gift.name
        viewHolder.price.text = "${gift.coins}"
        // The listener is set again on every bind, so a recycled row reports the gift it shows now
        // and not the one it was first bound to.
        holder.itemView?.setSingleClickListener {
            param.onGiftClick(gift)
        }
    }

    inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.image)
        val name = itemView.findViewById<TextView>(R.id.gift_name_tv)
        val price = itemView.findViewById<AppCompatTextView>(R.id.price)
    }
}
