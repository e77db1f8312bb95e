/*
 * Binds each CouponModel to a coupon row and tracks one selected row by adapter position. Each row
 * shows the title, the description and a price text that depends on the coupon type. It also takes
 * an available or unavailable look and has optional lines for pay methods, minimum price and
 * expiry. selectedPosition decides which radio button is checked. A radio-button click is
 * forwarded as an item child click, so the owning screen decides the selection and writes it back
 * into selectedPosition.
 */
package com.example.config.dialog.coupon

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.config.IEnum.CouponType
import com.example.config.model.CouponModel
import com.example.config.setSingleClickListener
import com.example.config.view.CouponTextView

class CouponAdapter(layoutResId: Int, data: MutableList<CouponModel>?) :
    BaseQuickAdapter<CouponModel, BaseViewHolder>(layoutResId, data) {

    /**
     * -1 means no row is selected. Each change rebinds every row, so the previously checked radio
     * button is cleared as well.
     */
    var selectedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: CouponModel) {

        val couponPrice = holder.getView<CouponTextView>(R.id.tv_price)
        val couponCheck = holder.getView<RadioButton>(R.id.rb_coupon_check)

        val itemView = holder.getView<View>(R.id.view_1)
        val itemViewBg = holder.getView<View>(R.id.view_2)

        val couponUnavailableView = holder.getView<TextView>(R.id.tv_unavailable)
        holder.setText(R.id.tv_coupon_title, item.title)
        holder.setText(R.id.tv_coupon_desc, item.description)
        couponPrice.run {
            // A discount coupon shows a percentage in smaller text, so discount 15.0 shows "15%".
            // A reduce coupon shows the amount truncated to an integer, so 5.9 shows "5".
            if (item.type == CouponType.DISCOUNT.type) {
                textSize = 20f
                text = "${item.discount.toInt()}%"
            } else if (item.type == CouponType.REDUCE.type) {
                textSize = 35f
                text = item.discount.toInt().toString()
            }
            couponType = item.type
        }

        // Forward the radio button click to the item child click listener
        couponCheck.setSingleClickListener() {
            setOnItemChildClick(it, holder.adapterPosition)
        }
        // Set on every bind because row views are reused. Without it, a reused row would keep
        // another row's checked state.
        couponCheck.isChecked = selectedPosition == holder.adapterPosition

        if (item.available) {
            itemView.setBackgroundResource(R.drawable.icon_coupon_item_bg)
            itemViewBg.setBackgroundResource(R.drawable.icon_coupon_item_bg)
            couponCheck.visibility = View.VISIBLE
            couponUnavailableView.visibility = View.GONE
        } else {
            itemView.setBackgroundResource(R.drawable.icon_coupon_unused_item_bg_1)
            itemViewBg.setBackgroundResource(R.drawable.icon_coupon_unused_item_bg_2)
            // An unavailable coupon hides its radio button, so it can only be clicked through the
            // whole row.
            couponCheck.visibility = View.GONE
            couponUnavailableView.visibility = View.VISIBLE
        }

        holder.getViewOrNull<TextView>(R.id.tv_coupon_pay_type)?.let {
            if (item.payTypeList.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                // For ["card", "payerMax"] this builds "Pay Method\t:\tcard\t|\twallet\t|". The
                // substring then drops the trailing bar.
                val sb = StringBuffer("Pay Method\t:")
                for (name in item.payTypeList!!) {
                    if (name == "payerMax") sb.append("\twallet\t|") else sb.append("\t${name}\t|")
                }
                it.text = sb.substring(0, sb.length - 1)
            }
        }

        holder.getViewOrNull<TextView>(R.id.tv_coupon_limit)?.let {
            if (item.limit > 0) {
                it.visibility = View.VISIBLE
                // The doubled dollar sign prints a literal "$" before the interpolated limit.
                it.text = "Min Price : $${item.limit}"
            } else {
                it.visibility = View.GONE
            }
        }

        holder.getViewOrNull<TextView>(R.id.tv_coupon_expire_time)?.let {
            // A validEndTime of 0 or less hides the expiry line.
            if (item.validEndTime > 0) {
                it.visibility = View.VISIBLE
                it.text = "Expire Time : ${TimeUtils.formatDateTime(item.validEndTime)}"
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
