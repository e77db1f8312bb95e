/*
 * Shows a full-screen rate-us popup on an Activity, reusing one process-wide PopupWindow while it
 * belongs to the same Activity. All five stars start filled and the count starts at 5. The main
 * button either opens the store listing or switches the popup into a feedback form whose text goes
 * to PushReporter.logFeedback. A dismiss listener clears the shared reference, but only when the
 * popup being dismissed is still the stored one.
 */
package lover.heart.date.sweet.sweetdate.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.example.config.CommonConfig
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.PushReporter

/**
 * One popup for the whole process. It is built for the calling Activity and cleared when it is
 * dismissed or when another Activity asks for it.
 */
private var popupWindow: PopupWindow? = null

fun Activity.showRateUs() {
    // The content view was inflated from the Activity that built it, so an identity mismatch means
    // the popup belongs to another Activity and must not be shown here.
    if (popupWindow != null && popupWindow!!.contentView?.context !== this) {
        popupWindow!!.dismiss()
        popupWindow = null
    }
    if (popupWindow == null) {
        val view = LayoutInflater.from(this).inflate(R.layout.popu_rate, null)
        // Focusable popup, so the feedback EditText can take input and the popup receives key
        // events.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        // The star count and the stage flag are local to this popup, so each newly built popup
        // starts in the rating stage with five stars.
        val count = AtomicInteger()
        val showRate = AtomicBoolean()
        showRate.set(true)
        val rateTitle = view.findViewById<TextView>(R.id.rate_title)
        val rateDesc = view.findViewById<TextView>(R.id.rate_desc)
        val feedbackInput = view.findViewById<EditText>(R.id.feed_et)
        feedbackInput.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val rateImg = view.findViewById<ImageView>(R.id.rate_img)
        val rateStar = view.findViewById<LinearLayout>(R.id.rate_star)
        val star1 = view.findViewById<ImageView>(R.id.star1)
        val star2 = view.findViewById<ImageView>(R.id.star2)
        val star3 = view.findViewById<ImageView>(R.id.star3)
        val star4 = view.findViewById<ImageView>(R.id.star4)
        val star5 = view.findViewById<ImageView>(R.id.star5)
        val rateBtn = view.findViewById<Button>(R.id.rate_btn)
        val next = view.findViewById<TextView>(R.id.next)
        star1.setImageResource(R.drawable.yellow_star)
        star2.setImageResource(R.drawable.yellow_star)
        star3.setImageResource(R.drawable.yellow_star)
        star4.setImageResource(R.drawable.yellow_star)
        star5.setImageResource(R.drawable.yellow_star)
        rateBtn.isEnabled = true
        count.set(5)
        rateBtn.setSingleClickListener {
            // The rating stage with more than three stars opens the store; at three or fewer it
            // turns the same views into a feedback form, and the next click submits it.
            if (showRate.get()) {
                if (count.get() > 3) {
                    try {
                        // The store id is ratePackageName when it is set, otherwise this app's package
                        // name.
                        val uri = Uri.parse("market://details?id=" + if (CommonConfig.getInstance().ratePackageName.isNullOrEmpty()) App.instance.packageName else CommonConfig.getInstance().ratePackageName)
                        val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                        marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(marketIntent)
                        // The rated flag is saved only after startActivity succeeds; if no store
                        // app handles the Uri, the exception is printed, the flag stays unset and
                        // the popup is still dismissed.
                        SpUtils.getInstance().putBoolean2(AppConfigKeys.SpKeys.getRateKey(), true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    popupWindow!!.dismiss()
                } else {
                    showRate.set(false)
                    rateBtn.text = getString(R.string.submit)
                    next.text = getString(R.string.no)
                    rateTitle.text = getString(R.string.feedback)
                    rateDesc.text = getString(R.string.please)
                    rateImg.visibility = View.INVISIBLE
                    rateStar.visibility = View.INVISIBLE
                    feedbackInput.visibility = View.VISIBLE
                }
            } else {
                // Whitespace-only input is ignored and the popup stays open; the untrimmed text is
                // what gets logged.
                if (feedbackInput.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    PushReporter.logFeedback(feedbackInput.text.toString())
                    popupWindow!!.dismiss()
                    Toast.makeText(App.instance!!.applicationContext, getString(R.string.thanks), Toast.LENGTH_SHORT).show()
                }
            }
        }
        next.setSingleClickListener { popupWindow?.dismiss() }
        // A no-op click handler on the container consumes taps on it so they do nothing.
        view.findViewById<View>(R.id.container).setSingleClickListener { }
        popupWindow!!.isOutsideTouchable = false
        val owner = popupWindow
        // The identity check stops a late dismissal of an older popup from clearing a newer one
        // stored in the same variable.
        popupWindow!!.setOnDismissListener { if (popupWindow === owner) popupWindow = null }
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    // Repeated calls while the popup is visible do nothing.
    if (popupWindow!!.isShowing) {
        return
    }
    // showAtLocation can throw when the Activity's window is no longer usable; the error is
    // swallowed and the popup stays stored for the next call.
    try {
        popupWindow!!.showAtLocation(
            window.decorView,
            Gravity.CENTER,
            0,
            0
        )
    } catch (e: Throwable) {
        return
    }
}
