package com.example.other.popup

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.example.other.R
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

/** Popups of the call screen that ask before leaving it, and the home screen's girl guide. */
object CoinsPopupHelper {

    /**
     * A centred popup with [tip] and "Exit" (runs [exit]) and "Continue" (runs [goOn]); the
     * caller shows it. [isFriend] words the exit for a girl the user follows; [showCancel] hides
     * "Continue" when false.
     */
    @JvmStatic
    fun showExitPopup(
        activity: Activity,
        tip: String,
        exit: () -> Unit,
        goOn: () -> Unit,
        isFriend: Boolean,
        showCancel: Boolean
    ): QMUIPopup {
        val view = LayoutInflater.from(activity).inflate(R.layout.popu_exit_call, null)
        view.findViewById<TextView>(R.id.tip).text = tip
        val exitBtn = view.findViewById<TextView>(R.id.exit)
        exitBtn.text = if (isFriend) "Hang up" else "Exit"
        view.findViewById<TextView>(R.id.ok).visibility = if (showCancel) View.VISIBLE else View.GONE
        return centredPopup(activity, view, exit, goOn)
    }

    /**
     * The guide offered to female users on the home screen: "Later" runs [close], "Learn more"
     * runs [enter]; either dismisses it. The caller shows it.
     */
    @JvmStatic
    fun createGirlGuidePopup(context: Context, close: () -> Unit, enter: () -> Unit): QMUIPopup {
        return centredPopup(context, LayoutInflater.from(context).inflate(R.layout.popu_girl_guide, null), close, enter)
    }

    /** [view] centred over a dimmed screen; its exit and ok buttons dismiss it and run [onExit] or [onOk]. */
    private fun centredPopup(context: Context, view: View, onExit: () -> Unit, onOk: () -> Unit): QMUIPopup {
        val popup = QMUIPopups.popup(context, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            .preferredDirection(QMUIPopup.DIRECTION_CENTER_IN_SCREEN)
            .view(view)
            .dimAmount(0.6f)
            .arrow(false)
        view.findViewById<TextView>(R.id.exit).setOnClickListener {
            popup.dismiss()
            onExit()
        }
        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            popup.dismiss()
            onOk()
        }
        return popup
    }
}
