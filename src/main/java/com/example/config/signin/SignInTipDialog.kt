/*
 * Shows a notice that today's check-in is finished, reusing the paypal_popu_success layout with
 * its title, message and ok button rewritten. The message takes nextSignTime from the
 * CommonConfig.signModel cache that SignInDialog fills, so it reflects the last fetched model.
 * SignInDialog opens it when its status is CHECKED.
 */
package com.example.config.signin

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.setSingleClickListener
import com.example.config.dialog.BaseDialogFragment
import java.text.SimpleDateFormat
import java.util.Date

/**
 * @description:提示类型dialog
 */
class SignInTipDialog  : BaseDialogFragment() {


    override fun getLayoutId(): Int = R.layout.paypal_popu_success

    override fun initArguments(bundle: Bundle?) {
    }

    override fun initView() {

        view?.findViewById<AppCompatTextView>(R.id.title)?.text = "Sign-In tips"
        // If there is no cached model or no nextSignTime, the shorter message without a time is
        // used.
        val tip = if (CommonConfig.getInstance().signModel?.nextSignTime != null) {
            "You have finished the Daily Check-in task today. \nThe next check-in time is " + formatTime(CommonConfig.getInstance().signModel?.nextSignTime) + "."
        } else {
            "You have finished the Daily Check-in task today."
        }
        view?.findViewById<AppCompatTextView>(R.id.buy_number_et)?.text = tip
        // The ok button only closes this dialog; the sign-in dialog below it stays open.
        view?.findViewById<Button>(R.id.ok)?.run {
            this?.setSingleClickListener {
                dismiss()
            }
        }

    }

    /**
     * The timestamp is read as milliseconds since the epoch and formatted in the device's default
     * time zone, the same pattern SignInDialog uses for its button text.
     */
    fun formatTime(timestamp: Long?): String {
        // 创建 SimpleDateFormat 对象
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // 将时间戳转换为日期对象
        val date = if (timestamp != null) Date(timestamp) else null

        // 格式化日期
        return simpleDateFormat.format(date)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun create(): SignInTipDialog {
            return SignInTipDialog()
        }
    }
}
