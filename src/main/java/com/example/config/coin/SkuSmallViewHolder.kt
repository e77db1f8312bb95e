/*
 * Finds each view of a coin SKU row once, when the holder is made, and can collapse the row so it
 * takes no room.
 */
package com.example.config.coin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R

/** A coin SKU row of the store list (item_coin). */
open class SkuSmallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.name)
    val price: TextView = view.findViewById(R.id.buy)
    val oriPrice: TextView = view.findViewById(R.id.oriPrice)
    val oriPriceLine: View = view.findViewById(R.id.line)
    val oriPriceDeco: View = view.findViewById(R.id.ori_price_layout)
    /**
     * Looked up on each read rather than at construction, so SkuViewHolder's override can read
     * best_offer for its rows instead.
     */
    open val mostHot: TextView get() = itemView.findViewById(R.id.most_hot)
    val discountLayout: View = view.findViewById(R.id.off_layout)
    val discount: TextView = view.findViewById(R.id.off_tv)
    val countdown: TextView = view.findViewById(R.id.countdown)

    /** A hidden row takes no room: collapsed to 0 x 0, expanded back to full width. */
    fun setExpanded(expanded: Boolean) {
        // A row not yet given layout params is left unchanged.
        val params = itemView.layoutParams ?: return
        params.width = if (expanded) ViewGroup.LayoutParams.MATCH_PARENT else 0
        params.height = if (expanded) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        // The params are set again so the view takes the new size; a collapsed row is 0 x 0.
        itemView.layoutParams = params
    }
}
