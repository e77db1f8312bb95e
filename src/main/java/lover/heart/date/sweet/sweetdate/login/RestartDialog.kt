/*
 * Shows a fixed 350 by 300 dp dialog reported as not cancellable, with a single confirm button
 * that restarts the app through App2.AppContext. It reads no arguments and keeps no state.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import android.widget.TextView
import com.example.config.App2
import com.example.config.SystemUtil
import com.example.config.setSingleClickListener
import com.example.config.dialog.BaseDialogFragment
import lover.heart.date.sweet.sweetdate.R

class RestartDialog : BaseDialogFragment() {


    override fun getHeight(): Int {
        return SystemUtil.dp2px(300f)
    }

    override fun getWidth(): Int {
        return SystemUtil.dp2px(350f)
    }

    override fun initView() {
        // The local skip is bound to the confirm button, and a null view leaves that button
        // without a listener.
        val skip = view?.findViewById<TextView>(R.id.btn_confirm)
        skip?.setSingleClickListener {
            // The click does not call dismiss on the dialog.
            App2.AppContext.restartApp()
        }
    }

    override fun initArguments(bundle: Bundle?) {

    }


    override fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.dialog_restart_layout
    }

    override fun isCancelEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
