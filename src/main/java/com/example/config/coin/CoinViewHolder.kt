package com.example.config.coin

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R

/** A free-coin task row (item_coin, item_coin_small): icon, title and its button. */
class CoinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.icon)
    val title: TextView = view.findViewById(R.id.name)
    val btn: TextView = view.findViewById(R.id.buy)
}
