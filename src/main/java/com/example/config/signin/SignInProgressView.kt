/*
 * Shows sign-in progress as a LinearLayout with one inflated child per SignItem, each with a day
 * label, a status icon and a connecting line. setData replaces the list and rebuilds the children,
 * while renderItems only appends.
 */
package com.example.config.signin

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.config.R
import com.example.config.config.IEnum
import com.example.config.model.SignItem

class SignInProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Filled by setData; changes to it show only after renderItems runs.
     */
    var progressList: MutableList<SignItem> = mutableListOf()

    /**
     * Appends without removing anything, so calling it a second time directly duplicates every
     * row; setData removes the old rows first.
     */
    fun renderItems() {
        progressList.forEachIndexed { index, signItem ->
            val itemView = context?.let {
                (it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_sign_in_progress_layout, null)
            }

            val itemCheckImg: ImageView? = itemView?.findViewById(R.id.iv_sign_in_progress_check)
            val itemSignDayTv: TextView? = itemView?.findViewById(R.id.tv_sign_in_progress_day)
            val itemLine: View? = itemView?.findViewById(R.id.view_sign_in_progress_line)

            itemSignDayTv?.text = "${signItem.index}Day"
            // The line after the last day is hidden, so n items show n - 1 lines.
            itemLine?.visibility = if (index == progressList.size - 1) View.GONE else View.VISIBLE

            // Only a CHECKED day gets a different line color; CHECKING and UNCHECK share one and
            // differ only in icon, and other values keep the inflated layout's defaults.
            val i = signItem.status
            if (i == IEnum.SignStatus.CHECKED.status) {
                itemCheckImg?.setImageResource(R.drawable.sign_in_progress_checked)
                itemLine?.setBackgroundColor(Color.parseColor("#FD6B42"))
            } else if (i == IEnum.SignStatus.CHECKING.status) {
                itemLine?.setBackgroundColor(Color.parseColor("#FFEBEB"))
                itemCheckImg?.setImageResource(R.drawable.sign_in_progress_checking)
            } else if (i == IEnum.SignStatus.UNCHECK.status) {
                itemLine?.setBackgroundColor(Color.parseColor("#FFEBEB"))
                itemCheckImg?.setImageResource(R.drawable.sign_in_progress_uncheck)
            }

            addView(itemView)
        }
    }

    fun setData(data: List<SignItem>) {
        this.removeAllViews()
        this.progressList.clear()
        this.progressList.addAll(data)
        renderItems()
    }
}
