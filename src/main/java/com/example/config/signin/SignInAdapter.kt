/*
 * Binds each sign-in day to a grid cell. It sizes the cell from the screen width, picks a reward
 * icon by reward type and styles the cell by sign status, then sets the reward amount and day
 * label. The last item is made double width so it spans two cells.
 */
package com.example.config.signin

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.App2
import com.example.config.R
import com.example.config.config.IEnum
import com.example.config.model.SignItem
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class SignInAdapter(layoutResId: Int, data: MutableList<SignItem>?) : BaseQuickAdapter<SignItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Width of one cell: the screen width times 0.88, minus 50dp, split four ways. On a 1080px
     * screen at density 3 this gives (950 - 150) / 4 = 200px.
     */
    private val itemWidth = (ScreenUtils.getScreenSize(App2.AppContext.getContext())[0] * 0.88).toInt()
        .minus(AutoSizeUtils.dp2px(App2.AppContext.getContext(), 50f)) / 4
    /**
     * Height is 1.36 times the width plus 15dp; a width of 200px gives 272 + 45 = 317px.
     */
    private val itemHeight = (itemWidth * 1.36).toInt() + AutoSizeUtils.dp2px(App2.AppContext.getContext(), 15f)

    override fun convert(holder: BaseViewHolder, item: SignItem) {
        val signDayTv: TextView = holder.getView(R.id.tv_dialog_item_sign_in_title)
        val itemBgV: View = holder.getView(R.id.item_background)
        val signRewardValueTv: TextView = holder.getView(R.id.tv_dialog_sign_in_type_value)

        // The last cell is two widths plus 10dp, which equals two normal cells plus the 5dp
        // margins between them: 200 + 200 + 30 = 430px in the example above.
        if (holder.adapterPosition == data.size - 1) {
            holder.itemView.layoutParams = ViewGroup.MarginLayoutParams(itemWidth * 2 + AutoSizeUtils.dp2px(App2.AppContext.getContext(), 10f), itemHeight).apply {
                setMargins(
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 5f),
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 10f),
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 5f),
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 10f)
                )
            }
        } else {
            // Layout params are set on every bind, since a recycled view may still hold the wide
            // params of the last item.
            holder.itemView.layoutParams = ViewGroup.MarginLayoutParams(itemWidth, itemHeight).apply {
                setMargins(
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 5f),
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 10f),
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 5f),
                    AutoSizeUtils.dp2px(App2.AppContext.getContext(), 10f)
                )
            }
        }

        // An unknown or missing reward type leaves whatever icon the recycled view last showed.
        val v = item.reward?.rewardType
        if (v == IEnum.RewardType.COINS.type) {
            holder.setImageResource(R.id.iv_dialog_sign_in_type, R.drawable.icon_dialog_sign_in_gold)
        } else if (v == IEnum.RewardType.VIP.type) {
            holder.setImageResource(R.id.iv_dialog_sign_in_type, R.drawable.icon_dialog_sign_in_gift)
        } else if (v == IEnum.RewardType.COUPON.type) {
            holder.setImageResource(R.id.iv_dialog_sign_in_type, R.drawable.icon_dialog_sign_in_coupon)
        }

        // CHECKING is styled like UNCHECK here; other status values leave the previous styling in
        // place.
        val i = item.status
        if (i == IEnum.SignStatus.CHECKED.status) {
            signDayTv.setBackgroundResource(R.drawable.dialog_sign_in_item_title_bg)
            itemBgV.setBackgroundResource(R.drawable.dialog_sign_in_item_bg)
            // -0x1 is the color int with every bit set, which is opaque white.
            signRewardValueTv.setTextColor(-0x1)
        } else if (i == IEnum.SignStatus.UNCHECK.status) {
            signDayTv.setBackgroundResource(R.drawable.dialog_not_sign_in_item_title_bg)
            itemBgV.setBackgroundResource(R.drawable.dialog_not_sign_in_item_bg)
            signRewardValueTv.setTextColor(Color.parseColor("#FB7676"))
        } else if (i == IEnum.SignStatus.CHECKING.status) {
            signDayTv.setBackgroundResource(R.drawable.dialog_not_sign_in_item_title_bg)
            itemBgV.setBackgroundResource(R.drawable.dialog_not_sign_in_item_bg)
            signRewardValueTv.setTextColor(Color.parseColor("#FB7676"))
        }

        // Empty unless the item has a reward with non-null rewardCoins; a value of 50 shows as
        // "X50".
        signRewardValueTv.text = item.reward?.rewardCoins?.let { "X$it" } ?: ""
        // A day index of 3 shows as 3Day.
        signDayTv.text = "${item.index}Day"
    }
}
