package com.example.config.coin

import android.view.View
import android.widget.TextView
import com.example.config.R

/** A coin SKU row of the buy popups (item_coin_pop, item_coin_pop_2); [layout] shows the selection. */
class SkuViewHolder(view: View) : SkuSmallViewHolder(view) {
    override val mostHot: TextView get() = itemView.findViewById(R.id.best_offer)
    val layout: View = view.findViewById(R.id.item_layout)
}
