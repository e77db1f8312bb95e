/*
 * Hosts the login navigation graph and styles the status bar around the back button, which
 * finishes the activity. It also listens on RxBus for NAVIGATE_TO_LOGIN_INFO and moves the graph
 * to login_info on the main thread.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import android.widget.ImageView
import androidx.navigation.Navigation
import com.example.config.BusAction
import com.example.config.setSingleClickListener
import com.example.config.StatusBarUtils
import com.example.config.base.BaseActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.R

class LoginActivity : BaseActivity() {


    private fun setupBackButton() {
        findViewById<ImageView>(R.id.login_back)?.apply {
            this?.setSingleClickListener {
                // Closes the whole login activity rather than popping one step of the navigation
                // graph.
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.umeet.social.live.chat.R.layout.login_activity)
        StatusBarUtils.applyStatusBar(this,
            findViewById<ImageView>(R.id.login_back)
        )
        setupBackButton()

    }

    /** LoginSkipDialog's submit: the profile step of the login graph. */
    @Subscribe(tags = [Tag(BusAction.NAVIGATE_TO_LOGIN_INFO)], thread = EventThread.MAIN_THREAD)
    fun navigateToLoginInfo(ignored: String) {
        // The event's String payload is unused; only the tag selects this handler.
        Navigation.findNavController(this, R.id.login_nav_host).navigate(R.id.login_info)
    }
}
