/*
 * Binds one gift-history row per LiveMessage. It shows the sender's nickname and avatar, loaded by
 * Glide with a round default image for both loading and failure. It also sets the gift icon that
 * GiftResolver picks from the gift name and the formatted creation time. Taps on the chat icon are
 * routed to the adapter's item-child-click listener, which GiftHistoryDialogFragment handles.
 */
package com.example.other.liveroom

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.GiftResolver
import com.example.config.setSingleClickListener
import com.example.config.model.liveroom.LiveMessage
import com.example.other.R
import java.text.SimpleDateFormat

class LiveMessageAdapter(
        layoutResId: Int, data: MutableList<LiveMessage>?
) : BaseQuickAdapter<LiveMessage, BaseViewHolder>(layoutResId, data) {

    /**
     * One formatter is shared by all rows of this adapter; the pattern gives 24-hour times in the
     * device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun convert(holder: BaseViewHolder, item: LiveMessage) {
        holder.setText(R.id.name, item.senderInfo?.nickname)
        val logoView = holder.getView<ImageView>(R.id.header)
        Glide.with(logoView).load(item.senderInfo?.avatar)
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .into(logoView)
        holder.setImageResource(
                R.id.gift_type,
                GiftResolver.giftIconRes(item.giftMessage?.giftName)
        )
        holder.setText(R.id.send_time, dateFormat.format(item.createTime))
        // The click listener is set again on every bind so a recycled row never reports the item
        // it showed before.
        holder.getView<ImageView>(R.id.iv_chat).setSingleClickListener {
            // The position is read when the tap happens, not when the row was bound, so it follows
            // later inserts and removals.
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
