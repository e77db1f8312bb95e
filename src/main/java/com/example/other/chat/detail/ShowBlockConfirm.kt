/*
 * Runnable that shows a centered confirm popup from the move_to_block_confirm layout, building it
 * on the first run and caching it in fragment.reportPopup so later runs reuse it. OK dismisses the
 * popup and asks the presenter to open the link for the label and source type; cancel only
 * dismisses. Every dismissal reports back through onBlockDismiss, and every run calls
 * onBlockPopupShown after showing.
 */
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
            val popup = com.zyyoona7.popup.EasyPopup.create()
            val screenWidth = SystemUtil.getScreenWidth(App2.AppContext.getContext())
            val marginPx = AutoSizeUtils.dp2px(App2.AppContext.getContext(), 40.0f)
            // Width is screen width minus 40dp, e.g. 1080 px minus 120 px at density 3 gives 960
            // px; the -2 height is WRAP_CONTENT.
            val contentWidth = screenWidth - marginPx
            popup.setContentView(
                fragment.activity,
                R.layout.move_to_block_confirm,
                contentWidth,
                -2
            )
            // With focus and outside touch off, taps outside do not close it.
            popup.setFocusAndOutsideEnable(false)
            popup.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    fragment.onBlockDismiss()
                }
            })
            popup.apply()
            fragment.reportPopup = popup
            fragment.reportPopup?.findViewById<Button>(R.id.ok)?.let {
                it?.setSingleClickListener {
                    fragment.reportPopup?.dismiss()
                    fragment.presenter?.openLink(label, fragment.sourceType)
                }
            }
            fragment.reportPopup?.findViewById<Button>(R.id.cancel)?.let {
                it?.setSingleClickListener {
                    fragment.reportPopup?.dismiss()
                }
            }
        }
        fragment.reportPopup?.showAtLocation(anchor, Gravity.CENTER, 0, 0)
        fragment.onBlockPopupShown()
    }
}
