/*
 * Caches the views of a contact card row: content area, icons, name, account text, save button,
 * divider line and locked tip. All lookups run once at construction. Every field except lockedTip
 * is cast or given a non-null type, so a missing view makes the holder fail as soon as it is
 * created.
 */
package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class WhatsappViewHolder(view: View): RecyclerView.ViewHolder (view) {
    private val content = view.findViewById<View>(R.id.content) as ConstraintLayout
    private val whatsappIcon = view.findViewById<View>(R.id.whatsapp_icon) as ImageView
    private val whatsappName = view.findViewById<View>(R.id.whatsapp_name) as AppCompatTextView
    private val whatappAccount = view.findViewById<View>(R.id.whatapp_account) as AppCompatTextView
    private val save = view.findViewById<View>(R.id.save) as TextView
    private val line: View = view.findViewById(R.id.line)
    private val whatappIcon = view.findViewById<View>(R.id.whatsapp_app_icon) as ImageView
    /**
     * This is the only lookup with no cast and no non-null type, so the field is null when the
     * layout lacks locked_tip and callers of getLockedTip must allow for that.
     */
    private val lockedTip = view.findViewById<AppCompatTextView>(R.id.locked_tip)
    private val icon = view.findViewById<View>(R.id.icon) as ImageView

    fun getIcon() = icon

    fun getLockedTip() = lockedTip

    fun getSave() = save

    fun getWhatappAccount() = whatappAccount

    fun getWhatsappIcon() = whatsappIcon

    fun getWhatsappName() = whatsappName
}
