package com.example.other.gift

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.config.ThreadUtils

/** The girl asks for a gift: a banner in [root] with her words and a "Send" button, shown for a while. */
class GiftInviteView(private val root: ViewGroup?) {

    private val hide = Runnable {
        root?.removeAllViews()
        root?.visibility = View.GONE
    }

    /** Shows [desc] for [showSeconds] s; "Send" runs [onSend] (sends gift [giftId]). */
    fun show(desc: String?, giftId: Long, showSeconds: Int, onSend: () -> Unit) {
        val target = root ?: return
        target.removeAllViews()
        target.addView(TextView(target.context).apply {
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(0xCC7C4DFF.toInt())
            setPadding(16, 8, 16, 8)
            text = "${desc ?: ""}  Send"
            tag = giftId
            setOnClickListener {
                ThreadUtils.removeCallbacks(hide)
                hide.run()
                onSend()
            }
        })
        target.visibility = View.VISIBLE
        ThreadUtils.removeCallbacks(hide)
        ThreadUtils.postDelayed(hide, (if (showSeconds > 0) showSeconds else 5) * 1000L)
    }
}
