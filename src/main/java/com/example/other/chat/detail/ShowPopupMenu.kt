/*
 * Runnable that shows a non-cancelable bottom sheet of chat actions, inflating and wiring it on
 * the first run and caching it in fragment.bottomSheet for reuse. Each item first dismisses the
 * sheet: like asks the presenter to scroll to bottom, move opens the block confirmation, report
 * opens the report popup, and cancel only closes. The move and report items keep the label and
 * anchor from the run that built the sheet.
 */
package com.example.other.chat.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.config.setSingleClickListener
import com.example.other.R
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ShowPopupMenu(private val fragment: ChatFragment, private val label: String, private val anchor: View) : Runnable {
    override fun run() {
        if (fragment.bottomSheet == null) {
            val contentView = LayoutInflater.from(fragment.activity).inflate(R.layout.pop_menu_layput, null)
            val icon = contentView.findViewById<View>(R.id.girl_icon) as ImageView
            ChatFragment.loadAvatarView(fragment, icon)
            // The like row and its divider show only when the girl is not already liked; this is
            // decided at build time, so a cached sheet keeps it.
            if (fragment.girl?.liked == true) {
                contentView.findViewById<TextView>(R.id.pop_like)?.visibility = View.GONE
                contentView.findViewById<View>(R.id.pop_line1)?.visibility = View.GONE
            } else {
                contentView.findViewById<TextView>(R.id.pop_like)?.visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.pop_line1)?.visibility = View.VISIBLE
            }
            contentView.findViewById<TextView>(R.id.pop_like)?.let {
                it?.setSingleClickListener {
                    fragment.bottomSheet?.dismiss()
                    fragment.presenter?.scrollToBottom()
                }
            }
            contentView.findViewById<TextView>(R.id.pop_move)?.let {
                it?.setSingleClickListener {
                    fragment.bottomSheet?.dismiss()
                    ChatFragment.triggerConfirmDialog(fragment, label, anchor)
                }
            }
            contentView.findViewById<TextView>(R.id.pop_report)?.let {
                it?.setSingleClickListener {
                    fragment.bottomSheet?.dismiss()
                    ChatFragment.triggerReportPopup(fragment, label, anchor)
                }
            }
            contentView.findViewById<TextView>(R.id.pop_cancel)?.let {
                it?.setSingleClickListener {
                    fragment.bottomSheet?.dismiss()
                }
            }
            // With no activity, the sheet stays null, nothing shows, and the next run builds the
            // content again.
            fragment.bottomSheet = fragment.activity?.let { BottomSheetDialog(it) }
            fragment.bottomSheet?.setContentView(contentView)
            fragment.bottomSheet?.setCancelable(false)
            try {
                // Make the sheet's container transparent
                var parent = contentView.parent as ViewGroup
                // Color 0 is fully transparent; a failing cast is only logged and the sheet still
                // shows.
                parent.setBackgroundColor(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        fragment.bottomSheet?.show()
    }
}
