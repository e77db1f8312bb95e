/*
 * Binds each Girl to a relation row: a round avatar, the nickname, locale and age, plus three
 * buttons. The buttons do no work of their own; they forward to the adapter's item-child click
 * handling, which the list screen registers and tells apart by view id.
 */
package com.example.other.relation

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.ImageLoader
import com.example.config.setSingleClickListener
import com.example.config.model.Girl
import com.example.other.R

class RelationAdapter(layoutResId: Int, data: MutableList<Girl>?) : BaseQuickAdapter<Girl, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, original: Girl) {
        // Uses the first avatar URL, or null when the list is null or empty, in which case the
        // blur1 drawable set as both placeholder and error image is shown.
        ImageLoader.with(helper.getView<ImageView>(R.id.header))
            .load(original.avatarList?.getOrNull(0)?.url)
            .placeholder(R.drawable.blur1)
            .error(R.drawable.blur1)
            .transform(CircleCrop())
            .into(helper.getView<ImageView>(R.id.header))
        helper.setText(R.id.nick_name, original.nickname)
        helper.setText(R.id.location, original.locale)
        helper.setText(R.id.age,original.age.toString())
        (helper.getView<ImageView>(R.id.iv_remove))?.setSingleClickListener {
            setOnItemChildClick(it, helper.adapterPosition)
        }

        (helper.getView<ImageView>(R.id.iv_message))?.setSingleClickListener {
            setOnItemChildClick(it, helper.adapterPosition)
        }

        (helper.getView<ImageView>(R.id.video_call))?.setSingleClickListener {
            setOnItemChildClick(it, helper.adapterPosition)
        }
    }
}
