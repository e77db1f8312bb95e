/*
 * Caches the child views of one full coin row so the adapter can fill them without repeated
 * lookups, and lets the row be collapsed or restored. A collapsed row is hidden and sized 0 by 0,
 * so it leaves no gap in the list. Expanding restores wrap-content height at full parent width.
 */
package com.example.config.coin

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R

class CoinViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById<View>(R.id.icon) as ImageView
    val name: AppCompatTextView = view.findViewById<View>(R.id.name) as AppCompatTextView

    val buy: AppCompatTextView = view.findViewById<View>(R.id.buy) as AppCompatTextView
    val mostHot: AppCompatTextView = view.findViewById<View>(R.id.most_hot) as AppCompatTextView

    val offTv: AppCompatTextView = view.findViewById<View>(R.id.off_tv) as AppCompatTextView
    val offLayout: FrameLayout = view.findViewById<View>(R.id.off_layout) as FrameLayout

    val countdown: TextView = view.findViewById<View>(R.id.countdown) as TextView
    val oriPrice: TextView = view.findViewById<View>(R.id.oriPrice) as TextView

    val oriPriceLayout: ConstraintLayout = view.findViewById<View>(R.id.ori_price_layout) as ConstraintLayout
    val line: View = view.findViewById<View>(R.id.line) as View

    val extraCoins: AppCompatTextView = view.findViewById<View>(R.id.extra_coins) as AppCompatTextView

    /**
     * Edits the existing layout params in place and then reassigns them, since the reassignment is
     * what makes the view lay itself out again. The cast assumes the item view is a direct child
     * of a RecyclerView.
     */
    fun setItemExpanded(expanded: Boolean) {
        val layoutParams = this.itemView.layoutParams as RecyclerView.LayoutParams
        if (expanded) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.itemView.isVisible = true
        } else {
            this.itemView.isVisible = false
            layoutParams.height = 0
            layoutParams.width = 0
        }
        this.itemView.layoutParams = layoutParams
    }
}
