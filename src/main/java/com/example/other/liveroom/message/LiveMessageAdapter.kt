/*
 * Binds live-room messages to a chat list: convert sets the text color by sender, hides blank text
 * rows, and builds styled text for chat and gift messages. Each builder method appends a badge,
 * nickname or body to one SpannableStringBuilder and then sets a span over exactly the characters
 * it just appended. The calls therefore run in a fixed order: role badge, VIP badge, nickname,
 * body. The mode field, set through setMode, changes only the gift wording. addMessage adds one
 * row at the end, while prependHistory replaces the whole list with the history.
 */
package com.example.other.liveroom.message

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.App2
import com.example.config.DeviceId
import com.example.config.SystemUtil
import com.example.config.config.MessageTypes
import com.example.config.config.RoleKeys
import com.example.config.config.RoomModeKeys
import com.example.config.model.liveroom.LiveMessage
import com.example.other.R
import com.brasabex.video.live.span.RoomLevelSpan

class LiveMessageAdapter(layoutResId: Int, list: MutableList<LiveMessage>) : BaseQuickAdapter<LiveMessage, BaseViewHolder>(layoutResId, list) {

    /**
     * Defaults to single-room; only buildGiftText reads it, to name the receiver in multi-room
     * mode.
     */
    private var mode = RoomModeKeys.singleRoom
    override fun convert(holder: BaseViewHolder, item: LiveMessage) {
        val msgItem = holder.getView<TextView>(R.id.live_msg_item)
        val translate = holder.getView<ImageView>(R.id.translate)
        msgItem.maxLines = 5
        // Messages whose sender udid matches this device or equals "-1" are gold; all others are
        // white.
        if(item.senderInfo?.udid == DeviceId.deviceId || item.senderInfo?.udid == "-1"){
            msgItem.setTextColor(Color.parseColor("#f9b721"))
        }else{
            msgItem.setTextColor(Color.parseColor("#FFFFFF"))
        }
        // Hidden on every bind, so a recycled view does not keep a visible translate icon.
        translate.visibility = View.GONE

        // Types other than text, auto-text and gift match no branch, so the row keeps whatever
        // visibility and text the recycled view last had.
        when(item.messageType){
            MessageTypes.MessageTypeNames.getTextType(), MessageTypes.MessageTypeNames.getAutoTextType()->{

                // Null, empty or whitespace-only text hides the whole row; the other branches set
                // VISIBLE again because views are reused.
                if (item.textMessage?.text?.trim().isNullOrBlank()){
                    holder.itemView.visibility =View.GONE
                }else{
                    holder.itemView.visibility =View.VISIBLE
                    msgItem.text = buildChatText(item)
                }
            }
            MessageTypes.MessageTypeNames.getGiftType() -> {
                holder.itemView.visibility =View.VISIBLE
                msgItem.text = buildGiftText(item)
            }
        }
    }

    /**
     * 构建礼物消息文案：[身份][VIP]昵称: send a gift [giftName]x num
     */
    fun buildGiftText(msg: LiveMessage): CharSequence {
        val builder = android.text.SpannableStringBuilder()
        if (!msg.senderInfo?.showType.isNullOrEmpty()) appendShowTypeBadge(builder, msg)
        if (msg.senderInfo?.vip == true) appendVipBadge(builder, msg)

        // Gift rows always follow the nickname with ": ", with no auto-text variant.
        val nikeName = if (!msg.senderInfo?.nickname.isNullOrEmpty()) "${msg.senderInfo?.nickname}: " else null
        if (!nikeName.isNullOrEmpty()) appendNickname(builder, nikeName)

        // Bold 18sp gold styling for the gift name, applied only once the name has been appended.
        val giftSpan = android.text.style.TextAppearanceSpan(null, Typeface.BOLD, SystemUtil.sp2px(18.0f).toInt(), ColorStateList.valueOf(Color.parseColor("#f9b721")), null)
        val nickname = msg.receiverInfo?.nickname

        var middle = "send a gift ["
        // Example: in multi-room mode with receiver "Ann", gift "Rose" and count 3, the text is
        // "send a gift to Ann [Rose]x3"; otherwise it is "send a gift [Rose]x3".
        if (mode == RoomModeKeys.multRoom && nickname != null){
            middle = "send a gift to $nickname ["
        }
        val end = "]x" + msg.giftMessage?.giftNum
        builder.append(middle)

        // With no gift name the brackets stay empty and no span is set.
        msg.giftMessage?.giftName?.let { name ->
            val start = builder.length
            builder.append(name)
            builder.setSpan(giftSpan, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(end)
        return builder
    }

    /**
     * 构建聊天文本消息，支持身份和VIP徽章前缀
     */
    fun buildChatText(msg: LiveMessage): CharSequence {
        // Shows the translation instead of the original when isTranslate is true and a translation exists.
        val content: String? = if (msg.textMessage?.isTranslate == true) msg.textMessage?.translate ?: msg.textMessage?.text else msg.textMessage?.text
        val builder = android.text.SpannableStringBuilder()

        if (!msg.senderInfo?.showType.isNullOrEmpty()) appendShowTypeBadge(builder, msg)
        if (msg.senderInfo?.vip == true) appendVipBadge(builder, msg)
        // Auto-text messages end the nickname with a space instead of ": ".
        val nikeName = if (!msg.senderInfo?.nickname.isNullOrEmpty()) {
            if (msg.messageType == MessageTypes.MessageTypeNames.getAutoTextType()) "${msg.senderInfo?.nickname} " else "${msg.senderInfo?.nickname}: "
        } else null

        if (!nikeName.isNullOrEmpty()) appendNickname(builder, nikeName)

        // A null content appends nothing, so only the prefixes show.
        builder.append(content.orEmpty())
        return builder
    }

    /**
     * 追加身份徽章
     */
    fun appendShowTypeBadge(builder: android.text.SpannableStringBuilder, msg: LiveMessage) {
        // The "[l]" placeholder is covered by a RoomLevelSpan that gets the showType text, a white
        // color and a background: the host background when showType equals RoleKeys.host, the user
        // background otherwise.
        val start = builder.length
        val placeholder = "[l]"
        builder.append(placeholder)
        val end = start + placeholder.length
        builder.setSpan(RoomLevelSpan(App2.AppContext.getContext(), msg.senderInfo?.showType ?: "", App2.AppContext.getContext().resources.getColor(com.example.config.R.color.white), if(msg.senderInfo?.showType == RoleKeys.host) com.example.other.R.drawable.live_room_host_type_bg else com.example.other.R.drawable.live_room_user_type_bg, 0), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 追加昵称
     */
    fun appendNickname(builder: android.text.SpannableStringBuilder, nikeName: String) {
        // Nicknames are drawn at 14sp in amber.
        val nikeNameSpan = android.text.style.TextAppearanceSpan(
            null, Typeface.NORMAL, SystemUtil.sp2px(14.0f).toInt(), ColorStateList.valueOf(Color.parseColor("#FFB200")), null
        )
        val nickStart = builder.length
        builder.append(nikeName)
        builder.setSpan(nikeNameSpan, nickStart, nickStart + nikeName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 追加VIP徽章
     */
    fun appendVipBadge(builder: android.text.SpannableStringBuilder, msg: LiveMessage) {
        val vipStart = builder.length
        val vipPlaceholder = "[vip]"
        builder.append(vipPlaceholder)
        val vipEnd = vipStart + vipPlaceholder.length
        
        val drawable = App2.AppContext.getContext().resources.getDrawable(com.example.config.R.drawable.icon_room_vip)
        // The icon is sized 22.5 by 18 dp, and the ALIGN_CENTER span centers it vertically on the
        // line.
        drawable.setBounds(0, 0, SystemUtil.dp2px(22.5f), SystemUtil.dp2px(18.0f))
        val icon = ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
        builder.setSpan(icon, vipStart, vipEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The trailing space separates the VIP icon from what follows; the role badge adds no such
        // space.
        builder.append(" ")
    }

    /**
     * Inserts at the current size, which is the end of the list, and reports a single insertion at
     * that position.
     */
    fun addMessage(msg: LiveMessage, newMessage: Boolean) {
        val index = data.size
        data.add(index, msg)
        notifyItemRangeInserted(index, 1)

    }

    fun setMode(it: String) {
        mode  = it
    }

    /**
     * 用历史消息替换当前列表
     */
    fun prependHistory(historyList: ArrayList<LiveMessage>) {
        // An empty history leaves the current list as it is.
        if (!historyList.isEmpty()) {
            // The old size is captured first because clear drops data.size to zero, and the
            // removal notice needs the old count.
            val index = data.size

            data.clear()
            notifyItemRangeRemoved(0, index)
            data.addAll(0, historyList)
            notifyItemRangeInserted(0, historyList.size)
        }
    }
}
