/*
 * Lists text tips, writing each string into the msg_tip view of the given row layout; a non-null
 * list is first copied into a new mutable list.
 */
package com.example.other.chat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.other.R

class MsgTipAdapter(layoutResId: Int, data: List<String>?): BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data?.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.msg_tip, item)
    }
}
