/*
 * Shows purchasable SKU items in a RecyclerView, either as full coin rows or as pop rows,
 * depending on mode. For a full row, binding uses the item's expireTime, the current clock and a
 * boolean stored in SpUtils under AppConfigKeys.getSpecialKey() to decide whether the row is
 * shown, collapsed, or shown with a live countdown. Countdown timers are kept per TextView.
 * Re-attaching the RecyclerView to a window rebinds every row, so countdowns restart from the
 * current time, and detaching cancels them all. A finished countdown removes its item and redraws
 * the list.
 */
package com.example.config.coin

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.config.PriceUtils
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.TimeUtils
import com.example.config.config.AppConfigKeys
import com.example.config.config.AppConfigKeys.ConfigInstance
import com.example.config.model.SkuModel
import com.example.config.setSingleClickListener
import org.jetbrains.anko.imageResource

class CoinAdapter(private val mode: Int, private var vipList: ArrayList<SkuModel>, pageUrl: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 1 is coin item mode, any other value is coin pop item mode
     */

    private var listener: OnItemClickListener? = null

    /**
     * Keyed by the countdown view, so rebinding a recycled holder first cancels the timer of the
     * item it showed before.
     */
    private val timers = HashMap<TextView?, CountDownTimer>()

    /**
     * Added to the RecyclerView in onAttachedToRecyclerView. Re-attaching to a window rebinds
     * every row, which recomputes the remaining time from expireTime. Detaching stops the timers
     * so none of them update off-screen views.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            notifyDataSetChanged()
        }

        override fun onViewDetachedFromWindow(v: View) {
            cancelTimers()
        }
    }

    private fun cancelTimers() {
        timers.values.forEach { it.cancel() }
        timers.clear()
    }

    /**
     * Ticks every second for expireMs. On finish it removes the item that was at the position
     * at bind time and redraws the whole list.
     */
    private fun startCountdown(tv: TextView?, position: Int, expireMs: Long) {
        // Captured by reference so onFinish can find it by identity even if earlier rows were
        // removed in the meantime; if it is already gone, the list is only redrawn.
        val item = getVipList()[position]
        timers.remove(tv)?.cancel()
        timers[tv] = object : CountDownTimer(expireMs, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                tv!!.setText(TimeUtils.formatMinuteSecond(millisUntilFinished))
            }

            override fun onFinish() {
                timers.remove(tv)
                val index = getVipList().indexOfFirst { it === item }
                if (index >= 0) getVipList().removeAt(index)
                notifyDataSetChanged()
            }
        }.start()
    }


    fun getListener(): OnItemClickListener? {
        return listener
    }

    fun getVipList(): ArrayList<SkuModel> {
        return vipList
    }

    /**
     * Removes only the first item with a positive expireTime, whether or not that time has passed,
     * and redraws only if such an item was found.
     */
    fun removeExpired() {
        var index = -1
        for (position in 0 until vipList.size) {
            if (vipList[position].expireTime > 0) {
                index = position
                break
            }
        }
        if (index >= 0) {
            vipList.removeAt(index)
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(onItemClick: OnItemClickListener) {
        listener = onItemClick
    }

    /**
     * Swaps the backing list without notifying the adapter; a redraw must be triggered separately.
     */
    fun setVipList(vipList: ArrayList<SkuModel>) {
        this.vipList = vipList
    }

    override fun getItemCount(): Int {
        return vipList.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(attachListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnAttachStateChangeListener(attachListener)
        cancelTimers()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mode == 1) {
            // The cast holds because onCreateViewHolder builds CoinViewHolder2 exactly when mode
            // is 1.
            holder as CoinViewHolder2

            holder.icon.imageResource = R.drawable.vip_icon

            val skuModel = vipList[position]

            holder.name.setText(vipList[position]?.title?.toString())

            // For example, extraCoins 50 shows "+50 Coins"; items without a subscription hide the
            // label.
            if (skuModel.ifSubScribe){
                holder.extraCoins.visibility = View.VISIBLE
                val extraCoins = skuModel.extraCoins
                holder.extraCoins.text = "+$extraCoins Coins"
            }else{
                holder.extraCoins.visibility = View.GONE
            }


            holder.buy.setText(
                    ConfigInstance.getCurrencySymbol() + PriceUtils.formatPrice(
                        vipList[position].price.toString()
                    )
            )

            if (vipList[position].oriPrice > 0) {
                holder.oriPrice.setText(
                    ConfigInstance.getCurrencySymbol() + PriceUtils.formatPrice(
                        vipList[position].oriPrice.toString()
                    )
                )
                holder.oriPrice.visibility = View.VISIBLE
                holder.line.visibility = View.VISIBLE
                holder.oriPriceLayout.visibility = View.VISIBLE
            } else {
                holder.oriPrice.visibility = View.GONE
                holder.line.visibility = View.GONE
                holder.oriPriceLayout.visibility = View.GONE
            }

            // When both flags are set, the badge reads "Best Offer", because that assignment runs
            // last.
            if (vipList[position].mostHot || vipList[position].bestOffer) {
                holder.mostHot.visibility = View.VISIBLE
                if (vipList[position].mostHot){
                    holder.mostHot.text = "Most Hot"
                }

                if (vipList[position].bestOffer){
                    holder.mostHot.text = "Best Offer"
                }

            } else {
                holder.mostHot.visibility = View.INVISIBLE
            }

            // A discount of 20 shows "20%" above "OFF". INVISIBLE keeps the badge's space when
            // there is no discount.
            if (vipList[position].discount > 0) {
                holder.offLayout.visibility = View.VISIBLE
                holder.offTv.text = vipList[position].discount.toString() + "%\nOFF"
            } else {
                holder.offLayout.visibility = View.INVISIBLE
            }


            // Uses the position from this bind and looks up the item in the current list when the
            // tap happens.
            holder.itemView.setSingleClickListener {
                getListener()?.onItemClick(getVipList()[position], position)
            }

            // An expireTime that is still ahead, with the special flag unset, shows a countdown;
            // for example, 90,000 ms ahead starts a 90-second timer. A nonzero expireTime that has
            // already passed collapses the row. Everything else, including expireTime 0 and a
            // future expireTime once the flag is set, goes to the ifSpecial check.
            if (vipList[position].expireTime > System.currentTimeMillis()&&
                !(SpUtils.getInstances().getBoolean(
                    AppConfigKeys.getSpecialKey()
                ))){
                holder.itemView.isVisible = true
                holder.setItemExpanded(true)
                holder.countdown.visibility = View.VISIBLE
                startCountdown(
                    holder.countdown, position, vipList[position].expireTime
                            - System.currentTimeMillis()
                )
            }else if (vipList[position].expireTime != 0L&&
                vipList[position].expireTime < System.currentTimeMillis()){
                holder.itemView.isVisible = false
                holder.setItemExpanded(false)
            }else {
                // With the flag set, special items are collapsed. Otherwise the row shows without
                // a countdown, which is hidden explicitly because a recycled holder may still show
                // one.
                if (vipList[position].ifSpecial) {
                    if (SpUtils.getInstances().getBoolean(AppConfigKeys.getSpecialKey())) {
                        holder.itemView.isVisible = false
                        holder.setItemExpanded(false)
                    } else {
                        holder.itemView.isVisible = true
                        holder.setItemExpanded(true)
                        holder.countdown.visibility = View.GONE
                    }
                } else {
                    holder.itemView.isVisible = true
                    holder.setItemExpanded(true)
                    holder.countdown.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any mode other than 1 inflates the pop layout.
        if (mode != 1) {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_coin_pop,
                parent, false
            )
            return PopCoinViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_coin,
                parent, false
            )
            return CoinViewHolder2(v)
        }
    }

    /**
     * Receives the tapped item and its bind-time position.
     */
    interface OnItemClickListener {
        fun onItemClick(skuModel: SkuModel, position: Int)
    }
}
