/*
 * Caches the views of one chat message row: sender icon, text, an image with play, lock and mask
 * overlays, paid-unlock tips, a translation area with its progress indicator, left-side content
 * and a gift-sent notice. Every lookup runs once in the constructor. Binding code then reads these
 * cached views through the getters and does not search the view tree on each bind. No lookup is
 * cast or given a non-null type, so a layout without one of these ids gives a null field instead
 * of an error.
 */
package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class ChatMessageViewHolder(view: View): RecyclerView.ViewHolder(view) {
    private val icon = view.findViewById<ImageView>(R.id.icon)
    private val msg = view.findViewById<AppCompatTextView>(R.id.msg)
    private val lockedTip = view.findViewById<AppCompatTextView>(R.id.locked_tip)
    private val unlockPriceTip = view.findViewById<AppCompatTextView>(R.id.unlock_price_tip)
    private val translateSwitch = view.findViewById<AppCompatTextView>(R.id.translate_switch)
    private val img = view.findViewById<ImageView>(R.id.img)
    private val play = view.findViewById<ImageView>(R.id.play)
    private val lock = view.findViewById<ImageView>(R.id.lock)
    private val mask = view.findViewById<View>(R.id.mask)

    private val msgLayout = view.findViewById<View>(R.id.msg_layout)
    /**
     * The translation views are typed only as View, so callers can change their visibility and
     * click handling but must cast them to use anything more specific.
     */
    private val translateLayout = view.findViewById<View>(R.id.translate_layout)
    private val translateIcon = view.findViewById<View>(R.id.translate_icon)
    private val translateProgress = view.findViewById<ProgressBar>(R.id.translate_progress)

    private val phoneLayout = view.findViewById<ConstraintLayout>(R.id.phone_icon_layout)
    private val videoMsg = view.findViewById<AppCompatTextView>(R.id.video_msg)

    private val iconLeft = view.findViewById<ImageView>(R.id.icon_left)
    private val contentLeft = view.findViewById<ConstraintLayout>(R.id.content_left)
    private val imgLeft = view.findViewById<ImageView>(R.id.img_left)
    private val content = view.findViewById<ConstraintLayout>(R.id.content)
    private val progress = view.findViewById<ProgressBar>(R.id.progress)
    private val cancel = view.findViewById<TextView>(R.id.cancel)

    private val giftSentText = view.findViewById<TextView>(R.id.tv_chat_has_send_gift)
    private val chatAlert = view.findViewById<ImageView>(R.id.iv_chat_alert)

    /**
     * Each getter returns the cached view itself, not a copy, so any change a caller makes stays
     * on this row until it is bound again.
     */
    fun getContent() = content

    fun getContentLeft() = contentLeft

    fun getGiftSentText() = giftSentText

    fun getIcon() = icon

    fun getIconLeft() = iconLeft

    fun getImg() = img

    fun getImgLeft() = imgLeft

    fun getLock() = lock

    fun getLockedTip() = lockedTip

    fun getMask() = mask

    fun getMsgLayout() = msgLayout

    fun getMsg() = msg

    fun getPlay() = play

    fun getChatAlert() = chatAlert

    fun getTranslateIcon() = translateIcon

    fun getTranslateLayout() = translateLayout

    fun getTranslateProgress() = translateProgress

    fun getTranslateSwitch() = translateSwitch

    fun getUnlockPriceTip() = unlockPriceTip

}
