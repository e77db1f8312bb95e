package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import android.widget.TextView
import com.example.config.SystemUtil
import com.example.config.dialog.BaseDialogFragment
import com.example.config.setSingleClickListener
import lover.heart.date.sweet.sweetdate.R

/**
 * Tells the user that the account they logged in with is bound to another device, so the login
 * was not kept on this one. The button closes it.
 */
class TipDialog : BaseDialogFragment() {

    override fun getWidth(): Int {
        return SystemUtil.dp2px(300f)
    }

    override fun initView() {
        view?.findViewById<TextView>(R.id.btn_confirm)?.setSingleClickListener {
            dismiss()
        }
    }

    override fun initArguments(arguments: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.dialog_tip_layout
    }
}
