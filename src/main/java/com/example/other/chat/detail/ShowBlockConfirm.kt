package com.example.other.chat.detail

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import com.example.config.App2
import com.example.config.setSingleClickListener
import com.example.config.SystemUtil
import com.example.other.R
import me.jessyan.autosize.utils.AutoSizeUtils

internal class ShowBlockConfirm(private val fragment: ChatFragment, private val label: String, private val anchor: View) : Runnable {
    override fun run() {
        if (fragment.reportPopup == null) {
            val popup = com.zyyoona7.popup.b.b0()
            val screenWidth = SystemUtil.getScreenWidth(App2.AppContext.getContext())
            val marginPx = AutoSizeUtils.dp2px(App2.AppContext.getContext(), 40.0f)
            val contentWidth = screenWidth - marginPx
            popup.R(
                fragment.activity,
                R.layout.move_to_block_confirm,
                contentWidth,
                -2
            )
            popup.V(false)
            popup.W(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    fragment.onBlockDismiss()
                }
            })
            popup.p()
            fragment.reportPopup = popup
            fragment.reportPopup?.z<Button>(R.id.ok)?.let {
                it?.setSingleClickListener {
                    fragment.reportPopup?.y()
                    fragment.presenter?.openLink(label, fragment.sourceType)
                }
            }
            fragment.reportPopup?.z<Button>(R.id.cancel)?.let {
                it?.setSingleClickListener {
                    fragment.reportPopup?.y()
                }
            }
        }
        fragment.reportPopup?.Z(anchor, Gravity.CENTER, 0, 0)
        fragment.onBlockPopupShown()
    }
}
