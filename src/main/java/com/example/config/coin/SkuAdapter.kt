/*
 * Shows purchasable coin SKUs in one of three layouts chosen by `mode`: mode 1 uses the small
 * holder, mode 99 uses the second pop-up layout, and other modes use the first pop-up layout.
 * Binding fills in the prices, badges and discount, then decides from `expireTime` and a stored
 * preference flag whether the row shows a live countdown, is hidden, or is shown plainly. Each
 * countdown is kept per position in `countdownTimers` and tagged onto its TextView. When a timer
 * finishes, it removes its SKU from `coinList` and refreshes the list. `choosedPosition` marks the
 * selected row in the pop-up modes, and clicks go to an optional OnSkuClickListener.
 */
package com.example.config.coin

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.PriceUtils
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.TimeUtils
import com.example.config.config.AppConfigKeys
import com.example.config.model.SkuModel
import org.jetbrains.anko.backgroundDrawable

// Modes: 1 = small list, 2 and 99 = pop-up layouts
class SkuAdapter(
    private val mode: Int,
    val coinList: ArrayList<SkuModel>,
    pageUrl: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Can only be set through setOnItemClick. While it is null, clicks do nothing.
     */
    var listener: OnSkuClickListener? = null
        private set
    /**
     * An index into `coinList`, highlighted in modes 2 and 99. It starts at the first item.
     */
    var choosedPosition = 0
    /**
     * Maps an adapter position to the timer last started for it, so that a rebind or
     * cancelCountdowns can stop it.
     */
    private val countdownTimers = mutableMapOf<Int, CountDownTimer?>()

    /**
     * Throws IndexOutOfBoundsException when the list is empty or `choosedPosition` is at or past
     * its size.
     */
    val selectedSku: SkuModel
        get() = coinList[choosedPosition]

    fun setOnItemClick(onItemClick: OnSkuClickListener) {
        listener = onItemClick
    }

    /**
     * A full refresh is needed so that both the old row and the new row repaint their highlight
     * background.
     */
    fun selectPosition(position: Int) {
        choosedPosition = position
        notifyDataSetChanged()
    }

    // 启动倒计时逻辑
    private fun startCountdown(textView: TextView?, position: Int, timeRemaining: Long) {
        // One timer per adapter position. Each bind cancels the previous one for that position and
        // builds a new one with the current TextView and remaining time.
        countdownTimers[position]?.cancel()
        var countDownTimer: CountDownTimer? = null
        val sku = coinList[position]

        if (countDownTimer == null) {

            // Runs for the remaining milliseconds and ticks about once a second. For example, a
            // SKU expiring 90,500 ms from now gets roughly 90 ticks before onFinish.
            countDownTimer = object : CountDownTimer(timeRemaining, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // A recycled TextView is retagged by the next bind, so an older timer stops
                    // writing to a view that now belongs to another row.
                    if (textView?.tag === this) {
                        textView?.text = TimeUtils.formatMinuteSecond(millisUntilFinished)
                    }
                }

                override fun onFinish() {
                    // When the timer ends, the item it was started for is dropped, wherever it
                    // now sits in the list.
                    val index = coinList.indexOfFirst { it === sku }
                    // The index is -1 when the SKU has already been removed, for example by
                    // removeExpired. In that case the list is left unchanged and no refresh is
                    // sent.
                    if (index >= 0) {
                        coinList.removeAt(index)
                        notifyDataSetChanged()
                    }
                }
            }

            // 保存计时器
            textView?.tag = countDownTimer
            // The tag is set just before this line, so onTick's identity check matches from the
            // first tick.
            countdownTimers[position] = countDownTimer
        }


        // 启动倒计时
        countDownTimer?.start()
    }

    /**
     * Stops every stored timer so that none of them can later reach onFinish and remove items. It
     * then empties the map, and binding starts new timers.
     */
    fun cancelCountdowns() {
        for ((_, timer) in countdownTimers) {
            timer?.cancel()
        }
        countdownTimers.clear()
    }


    /**
     * Removes at most one SKU: the first one with any positive `expireTime`, whether or not that
     * time has passed.
     */
    fun removeExpired() {
        val index = coinList.indexOfFirst { it.expireTime > 0 }
        if (index >= 0) {
            coinList.removeAt(index)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return coinList.size
    }

    /**
     * Modes 2 and 99 bind the same way except for the selection background and the discount text.
     * Other modes bind nothing here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            1 -> {
                holder as SkuSmallViewHolder
                holder.title.text = coinList[position].title.toString()
                holder.price.text =
                    AppConfigKeys.ConfigInstance.getCurrencySymbol() + PriceUtils.formatPrice(coinList[position].price.toString())

                if (coinList[position].oriPrice > 0) {
                    holder.oriPrice.text =
                        AppConfigKeys.ConfigInstance.getCurrencySymbol() + PriceUtils.formatPrice(coinList[position].oriPrice.toString())
                    holder.oriPrice.visibility = View.VISIBLE
                    holder.oriPriceLine.visibility = View.VISIBLE
                    holder.oriPriceDeco.visibility = View.VISIBLE
                } else {
                    holder.oriPrice.visibility = View.GONE
                    holder.oriPriceLine.visibility = View.GONE
                    holder.oriPriceDeco.visibility = View.GONE
                }

                // "Best Offer" is set second, so it wins when both flags are true.
                if (coinList[position].mostHot || coinList[position].bestOffer) {
                    holder.mostHot.visibility = View.VISIBLE
                    if (coinList[position].mostHot) {
                        holder.mostHot.text = "Most Hot"
                    }
                    if (coinList[position].bestOffer) {
                        holder.mostHot.text = "Best Offer"
                    }
                } else {
                    // INVISIBLE keeps the badge's space, so rows with and without it line up.
                    holder.mostHot.visibility = View.INVISIBLE
                }

                // A discount of 20 shows as "20%" above "OFF" on two lines.
                if (coinList[position].discount > 0) {
                    holder.discountLayout.visibility = View.VISIBLE
                    holder.discount.text = coinList[position].discount.toString() + "%\nOFF"

                } else {
                    holder.discountLayout.visibility = View.INVISIBLE
                }
                // Passes the position as bound, together with that SKU.
                holder.itemView.setOnClickListener {
                    listener?.onSkuClick(coinList[position], position)
                }

                // The checks run in order. A future `expireTime` with the hide flag off gets a
                // countdown. With the flag on, the same SKU falls through to the later checks and
                // is hidden only if `ifSpecial` is true; otherwise it is shown without a
                // countdown.
                if (coinList[position].expireTime > System.currentTimeMillis() &&
                    !SpUtils.getInstances()
                        .getBoolean(AppConfigKeys.ApiConfig.specialSkuHiddenKey)
                ) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setExpanded(true)
                    holder.countdown.visibility = View.VISIBLE
                    startCountdown(
                        holder.countdown,
                        position,
                        coinList[position].expireTime - System.currentTimeMillis()
                    )
                } else if (coinList[position].expireTime != 0L && coinList[position].expireTime < System.currentTimeMillis()) {
                    // A non-zero `expireTime` already in the past hides the row in place, because
                    // this branch does not remove the SKU from the list.
                    holder.itemView.visibility = View.GONE
                    holder.setExpanded(false)
                } else if (coinList[position].ifSpecial &&
                    SpUtils.getInstances().getBoolean(AppConfigKeys.ApiConfig.specialSkuHiddenKey)
                ) {
                    // Special SKUs are hidden whenever the stored hide flag is true, whatever
                    // their expiry.
                    holder.itemView.visibility = View.GONE
                    holder.setExpanded(false)
                } else {
                    // An `expireTime` of 0 means no countdown. The countdown view is hidden
                    // because a recycled holder may still show it from an earlier row.
                    holder.itemView.visibility = View.VISIBLE
                    holder.setExpanded(true)
                    holder.countdown.visibility = View.GONE
                }
            }

            2, 99 -> {
                holder as SkuViewHolder

                // Only the row at `choosedPosition` gets the red outline background; all others
                // get grey.
                if (position == choosedPosition) {
                    holder.layout.backgroundDrawable = holder.itemView.context.resources.getDrawable(
                        R.drawable.red_line_bg
                    )
                } else {
                    holder.layout.backgroundDrawable = holder.itemView.context.resources.getDrawable(
                        R.drawable.grey_cor_bg_ececec
                    )
                }
                holder.title.text = coinList[position].title.toString()
                holder.price.text =
                    AppConfigKeys.ConfigInstance.getCurrencySymbol() + PriceUtils.formatPrice(coinList[position].price.toString())

                if (coinList[position].oriPrice > 0) {
                    holder.oriPrice.text =
                        AppConfigKeys.ConfigInstance.getCurrencySymbol() + PriceUtils.formatPrice(coinList[position].oriPrice.toString())
                    holder.oriPrice.visibility = View.VISIBLE
                    holder.oriPriceLine.visibility = View.VISIBLE
                    holder.oriPriceDeco.visibility = View.VISIBLE
                } else {
                    holder.oriPrice.visibility = View.GONE
                    holder.oriPriceLine.visibility = View.GONE
                    holder.oriPriceDeco.visibility = View.GONE
                }

                if (coinList[position].mostHot || coinList[position].bestOffer) {
                    holder.mostHot.visibility = View.VISIBLE
                    if (coinList[position].mostHot) {
                        holder.mostHot.text = "Most Hot"
                    }
                    if (coinList[position].bestOffer) {
                        holder.mostHot.text = "Best Offer"
                    }
                } else {
                    holder.mostHot.visibility = View.INVISIBLE
                }

                if (coinList[position].discount > 0) {
                    holder.discountLayout.visibility = View.VISIBLE
                    // The mode 99 layout shows the discount on one line, for example "20%OFF".
                    if (mode == 99) {
                        holder.discount.text = coinList[position].discount.toString() + "%OFF"
                    } else {
                        holder.discount.text = coinList[position].discount.toString() + "%\nOFF"
                    }

                } else {
                    holder.discountLayout.visibility = View.INVISIBLE
                }
                holder.itemView.setOnClickListener {
                    listener?.onSkuClick(coinList[position], position)
                }

                // Follows the same visibility order as mode 1, so changes should be made in both
                // branches.
                if (coinList[position].expireTime > System.currentTimeMillis() &&
                    !SpUtils.getInstances().getBoolean(AppConfigKeys.ApiConfig.specialSkuHiddenKey)
                ) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setExpanded(true)
                    holder.countdown.visibility = View.VISIBLE
                    startCountdown(
                        holder.countdown,
                        position,
                        coinList[position].expireTime - System.currentTimeMillis()
                    )
                } else if (coinList[position].expireTime != 0L && coinList[position].expireTime < System.currentTimeMillis()) {
                    holder.itemView.visibility = View.GONE
                    holder.setExpanded(false)
                } else if (coinList[position].ifSpecial &&
                    SpUtils.getInstances().getBoolean(AppConfigKeys.ApiConfig.specialSkuHiddenKey)
                ) {
                    holder.itemView.visibility = View.GONE
                    holder.setExpanded(false)
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setExpanded(true)
                    holder.countdown.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The layout depends only on `mode`, never on `viewType`. Mode 1 uses item_coin with
     * SkuSmallViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coin, parent, false)
                SkuSmallViewHolder(view)
            }

            99 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coin_pop_2, parent, false)
                SkuViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coin_pop, parent, false)
                SkuViewHolder(view)
            }


        }

    }

    /**
     * Receives the tapped SKU and its position at bind time. `choosedPosition` is not updated
     * here; call selectPosition to change the highlight.
     */
    interface OnSkuClickListener {
        fun onSkuClick(sku: SkuModel, position: Int)
    }

}
