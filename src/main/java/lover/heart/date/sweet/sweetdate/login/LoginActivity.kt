package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import android.widget.ImageView
import com.example.config.setSingleClickListener
import com.example.config.StatusBarUtils
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.R

class LoginActivity : BaseActivity() {


    private fun setupBackButton() {
        findViewById<ImageView>(R.id.login_back)?.apply {
            this?.setSingleClickListener {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the status bar call and setupBackButton, since both look up
        // login_back inside it.
        setContentView(com.umeet.social.live.chat.R.layout.login_activity)
        StatusBarUtils.applyStatusBar(this,
            findViewById<ImageView>(R.id.login_back)
        )
        setupBackButton()

    }
}
