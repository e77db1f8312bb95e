/*
 * Lists the gifts that can be picked in a RecyclerView, one row per GiftModel showing its icon,
 * name and coin price, and passes the picked gift to the GiftSelectListener. Each row is inflated
 * from the same live-chat gift layout and filled in onBindViewHolder from giftData by position.
 * The adapter never changes giftData, so whoever owns the list must notify the adapter after
 * editing it.
 */
package com.example.other.play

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
import com.example.config.setSingleClickListener
import com.example.config.model.gift.GiftModel
import com.example.other.R

/**
 * giftData is kept as the caller's own list object, so later changes by the caller appear on the
 * next bind.
 */
class GiftChatAdapter(
    private var giftData: ArrayList<GiftModel>,
    val param: GiftSelectListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called with the GiftModel of the tapped row.
     */
    interface GiftSelectListener {
        fun onGiftSelect(gift: GiftModel)
    }

    /**
     * Holds the row's name, price and icon views, found once when the row is inflated.
     */
    inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.gift_name_tv)
        val price = itemView.findViewById<AppCompatTextView>(R.id.price)
        val imageView = itemView.findViewById<ImageView>(R.id.image)
    }

    /**
     * viewType is not used, because all rows share one layout. attachToRoot is false so that
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gift_chat_live, parent, false)
        return GiftViewHolder(layoutView)
    }

    override fun getItemCount() = giftData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast cannot fail, since onCreateViewHolder creates only GiftViewHolder.
        val givingGiftViewHolder = holder as GiftViewHolder
        val giftModel = giftData[position]
        // The icon resource is resolved from the gift's name and loaded with the application
        // context.
        val imageResId = GiftResolver.giftIconRes(giftModel.name)
        ImageLoader.with(App2.AppContext.getContext())
            .load(imageResId)
            .into(givingGiftViewHolder.imageView)
        givingGiftViewHolder.name.text = giftModel.name
        // The coin count is shown unformatted, so 250 becomes "250".
        givingGiftViewHolder.price.text = giftModel.coins.toString()
        // The captured giftModel ties the select callback to the gift bound in this row.
        holder.itemView?.setSingleClickListener {
            param.onGiftSelect(giftModel)
        }
    }
}
