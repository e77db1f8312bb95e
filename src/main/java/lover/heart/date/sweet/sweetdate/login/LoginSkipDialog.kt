/*
 * Shows a fixed 320 by 400 dp confirmation dialog whose two buttons either finish the hosting
 * activity or post a navigation event on the RxBus and close the dialog. The overrides supply its
 * size, layout and cancel setting to BaseDialogFragment, and it keeps no state of its own.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.SystemUtil
import com.example.config.setSingleClickListener
import com.example.config.dialog.BaseDialogFragment
import com.hwangjr.rxbus.RxBus
import lover.heart.date.sweet.sweetdate.R

class LoginSkipDialog : BaseDialogFragment() {
    companion object {
        fun create(): LoginSkipDialog{
            return LoginSkipDialog()
        }
    }

    override fun getHeight(): Int {
        return SystemUtil.dp2px(400f)
    }

    override fun getWidth(): Int {
        return SystemUtil.dp2px(320f)
    }

    override fun initView() {
        // Both views are looked up through the nullable view, so if it is null both lookups yield
        // null and no listener is attached.
        val close = view?.findViewById<AppCompatTextView>(R.id.tv_cancel)
        close?.setSingleClickListener {
            // Cancel finishes the whole hosting activity, not only the dialog.
            activity?.finish()
        }
        val submit = view?.findViewById<AppCompatTextView>(R.id.tv_submit)
        submit?.setSingleClickListener {
            // Subscribers on this RxBus tag receive an empty string as the payload, and the dialog
            // is dismissed only after the event is posted.
            RxBus.get().post("NAVIGATE_TO_LOGIN_INFO", "")
            dismiss()
        }
    }

    override fun initArguments(bundle: Bundle?) {

    }


    override fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.dialog_login_skip_layout
    }

    /**
     * Reports the dialog as not cancellable, which leaves the two buttons as its way out.
     */
    override fun isCancelEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
