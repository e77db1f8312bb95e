/*
 * Holds the views of one row inflated from the pop item layout, which CoinAdapter creates whenever
 * its mode is not 1. The init block finds six child views by id and casts each to its widget type,
 * so a layout that lacks one of these ids or uses another widget fails when the holder is built.
 */
package com.example.config.coin

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R

class PopCoinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val name: AppCompatTextView
    private val buy: AppCompatTextView
    private val bestOffer: AppCompatTextView
    private val offTv: AppCompatTextView
    private val offLayout: FrameLayout
    private val itemLayout: ConstraintLayout

    init {
        name = view.findViewById<View>(R.id.name) as AppCompatTextView
        buy = view.findViewById<View>(R.id.buy) as AppCompatTextView
        bestOffer = view.findViewById<View>(R.id.best_offer) as AppCompatTextView
        offTv = view.findViewById<View>(R.id.off_tv) as AppCompatTextView
        offLayout = view.findViewById<View>(R.id.off_layout) as FrameLayout
        itemLayout = view.findViewById<View>(R.id.item_layout) as ConstraintLayout
    }
}
