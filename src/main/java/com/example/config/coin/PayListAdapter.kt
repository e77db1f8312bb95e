/*
 * Binds payment methods, one PayListItem per row. Each row has a radio button, a label and icon
 * chosen from the item's type code, an optional recommend badge, an optional extra-coin reward and
 * an optional before-and-after price. selectDefaultItem and setPrices change the items in place
 * and redraw the whole list, so convert takes its state from the items. Taps on the radio button
 * are forwarded as child clicks for the row's position.
 */
package com.example.config.coin

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.model.PayListItem
import com.example.config.setSingleClickListener

class PayListAdapter(layoutResId: Int, data: MutableList<PayListItem>?) :
    BaseQuickAdapter<PayListItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: PayListItem) {
        val rb = holder.getView<RadioButton>(R.id.pay_rb)
        val rewardCoin = holder.getView<TextView>(R.id.reward_coin)
        val iconCoin = holder.getView<ImageView>(R.id.icon_coin)
        val payRecommend = holder.getView<ImageView>(R.id.pay_recommend)
        val line = holder.getView<View>(R.id.line)
        val priceTv = holder.getView<TextView>(R.id.tv_price)
        // Type codes other than "wallet", "pp" and "gp" leave the label and icon as the recycled
        // row last had them.
        when (item.type) {
            "wallet" -> {
                holder.setText(R.id.pay_type, "Wallet")
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_other_pay)
            }

            "pp" -> {
                holder.setText(R.id.pay_type, "PayPal")
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_paypal)
            }

            "gp" -> {
                holder.setText(R.id.pay_type, "Google Pay")
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_google)
            }

        }
        // A null flag leaves the radio button or badge as it was; only true or false updates it.
        val isDefault = item.isDefault
        if (isDefault != null) {
            rb.isChecked = isDefault
        }
        val isRec = item.isRec
        if (isRec != null) {
            if (isRec) {

                payRecommend?.visibility = View.VISIBLE
            } else {
                payRecommend?.visibility = View.GONE
            }
        }

        val extraCoins = item.extraCoins
        if (extraCoins != null) {
            val coins = extraCoins.toInt()
            if (coins > 0) {
                iconCoin?.visibility = View.VISIBLE
                rewardCoin?.visibility = View.VISIBLE
                rewardCoin?.text = "+Extra\t${coins}"
            } else {
                iconCoin?.visibility = View.GONE
                rewardCoin?.visibility = View.GONE
            }
        }

        // A price pair overrides the reward row. With price 9.99 and offPrice 7.99 the text is
        // "$9.99 -> $7.99", and the strike covers the first 5 characters: the dollar sign plus the
        // four characters of "9.99".
        if (item.offPrice != null && item.price != null) {
            iconCoin?.visibility = View.GONE
            rewardCoin?.visibility = View.GONE
            priceTv.visibility = View.VISIBLE
            val spannable = SpannableString("\$${item.price} -> \$${item.offPrice}")
            spannable.setSpan(
                StrikeThroughSpan(),
                0,
                item.price.toString().length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            priceTv?.text = spannable

        } else {
            priceTv.visibility = View.GONE
        }

        if (holder.adapterPosition == data.size - 1) {
            line.visibility = View.GONE;
        } else {
            line.visibility = View.VISIBLE;
        }
        // Sends the tap to the adapter's item-child-click handling with the holder's current
        // position.
        rb?.setSingleClickListener {
           setOnItemChildClick(it,holder.adapterPosition)
        }
    }

    /**
     * A ClickableSpan used only for its drawing hook. The superclass applies its default link
     * styling, the strike-through flag is added on top, and clicks do nothing.
     */
    class StrikeThroughSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.flags = ds.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        override fun onClick(widget: View) {

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectDefaultItem(position: Int) {
        data?.forEachIndexed { index, payListItem ->
            payListItem.isDefault = (position == index)
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setPrices(
        payType: PayActivity.PayType,
        offPrice: Double?,
        price: Double?
    ) {
        // PayType values other than WALLET and PAYPAL map to "gp".
        val currentType = when (payType) {
            PayActivity.PayType.WALLET -> {"wallet"}
            PayActivity.PayType.PAYPAL ->{"pp"}
            else -> {"gp"}
        }
        // Only items of that type keep the prices; the others are cleared so convert hides their
        // price text.
        data.forEach {
            if (it.type == currentType){
                it.offPrice = offPrice
                it.price = price
            }else{
                it.offPrice = null
                it.price = null
            }
        }
        notifyDataSetChanged()
    }


}
