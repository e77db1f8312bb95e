/*
 * Builds and returns an unshown QMUI popup with a message, an optional title and up to two
 * buttons. Each button runs the caller's action and then dismisses the popup, and null or empty
 * button texts fall back to default labels.
 */
package ui.notify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.R
import com.example.config.setSingleClickListener
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

object NotificationPopup {
    fun create(
        context: Context, tipText: String, exitAction: () -> Unit,
        continueAction: () -> Unit, showTitle: Boolean = false,
        showExit: Boolean = true, titleText: String? = "", exitText: String? = "",
        okText: String? = "", dismissAction: (() -> Unit)? = null
    ): QMUIPopup {
        // It is declared before it exists so the click lambdas can capture it, and they only fire
        // after it is assigned.
        var exitDecreasePopup: QMUIPopup? = null
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_notification_layout, null)
        val exit: TextView = contentView.findViewById(R.id.exit)
        val ok: TextView? = contentView.findViewById(R.id.ok)
        if (okText.isNullOrEmpty()) {
            ok?.text = "Ok"
        } else {
            ok?.text = okText
        }
        if (exitText.isNullOrEmpty()) {
            exit.text = "Stop"
        } else {
            exit.text = exitText
        }
        // A hidden exit button still gets its listener, but it cannot be tapped.
        if (!showExit)
            exit.visibility = View.GONE
        exit?.setSingleClickListener {
            exitAction()
            exitDecreasePopup?.dismiss()
        }
        ok?.setSingleClickListener {
            continueAction()
            exitDecreasePopup?.dismiss()
        }
        exitDecreasePopup = QMUIPopups.popup(context, -1, -1)
        exitDecreasePopup.preferredDirection(2)
        exitDecreasePopup.view(contentView)
        // Outside touches do not close it, so the user must pick a button.
        exitDecreasePopup.dismissIfOutsideTouch(false)
        exitDecreasePopup.dimAmount(0.6F)
        exitDecreasePopup.arrow(false)
        exitDecreasePopup.animStyle(3)
        // dismissAction runs on every dismissal, so tapping ok runs continueAction first and then
        // dismissAction.
        exitDecreasePopup.onDismiss(PopupWindow.OnDismissListener {
            dismissAction?.invoke()
            exitDecreasePopup?.dismiss()
        })
        val title: TextView? = contentView.findViewById(R.id.title)
        if (showTitle) {
            title?.visibility = View.VISIBLE
            // An empty titleText keeps whatever text the layout already gives the title.
            if (!titleText.isNullOrEmpty()) {
                title?.text = titleText
            }
        } else {
            title?.visibility = View.GONE
        }
        val msg: TextView? = contentView.findViewById(R.id.content)
        msg?.text = tipText
        return exitDecreasePopup
    }
}
