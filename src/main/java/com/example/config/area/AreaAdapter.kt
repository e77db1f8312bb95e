/*
 * Binds a list of strings into list rows, giving exactly one row, the one whose adapter position
 * equals selectedPosition, a selected background and red text while all others get the normal
 * look.
 */
package com.example.config.area

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R

class AreaAdapter(layoutResId: Int, list: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    /**
     * Starts at 0, so the first row shows as selected until a caller picks another position.
     */
    var selectedPosition: Int = 0
        private set

    // A null position leaves the current selection unchanged
    fun setSelectedPosition(position: Int?) {
        if (position != null) {
            selectedPosition = position
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val tvArea = helper.getView<TextView>(R.id.item_area)
        // The match is by holder position, not by item text, so duplicate strings are never both
        // highlighted. Changing selectedPosition restyles a row only when that row is bound again,
        // because nothing here triggers a refresh.
        if (helper.adapterPosition == selectedPosition) {
            tvArea.setBackgroundResource(R.drawable.item_area_list_select_bg)
            tvArea.setTextColor(Color.parseColor("#FF4444"))
        } else {
            tvArea.setBackgroundResource(R.drawable.item_area_list_normal_bg)
            tvArea.setTextColor(Color.parseColor("#B5B5B5"))
        }
        tvArea.text = item
    }
}
