/*
 * Shows gift rows as name and number tiles. The enabled flag decides whether the number reads as a
 * price or a count, and whether taps reach the listener.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.gift.GiftInfo
import com.example.other.R

/**
 * The gifts she received (name and count), or, when she has none yet, the gifts one can send
 * (name and price), shown enabled.
 */
class GiftInfoAdapter(
    private val gifts: ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>,
    private val listener: ClickListener,
    private val enabled: Boolean
) : RecyclerView.Adapter<GiftInfoAdapter.GiftHolder>() {

    interface ClickListener {
        /**
         * The body is empty by default, so a listener may leave clicks unhandled.
         */
        fun onGiftClick(gift: GiftInfo.GiftInfoBean.GiftInfoListBean) {}
    }

    class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.gift_name_tv)
        val num: TextView = view.findViewById(R.id.gift_num)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder =
        GiftHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_info, parent, false))

    override fun getItemCount(): Int = gifts.size

    override fun onBindViewHolder(holder: GiftHolder, position: Int) {
        val gift = gifts[position]
        holder.name.text = gift.name
        // For example, num 5 shows "5 coins" when enabled and "x5" when not.
        holder.num.text = if (enabled) "${gift.num} coins" else "x${gift.num}"
        holder.itemView.isEnabled = enabled
        // The listener is set on every row, but a tap is passed on only when the adapter is
        // enabled.
        holder.itemView.setOnClickListener { if (enabled) listener.onGiftClick(gift) }
    }
}
