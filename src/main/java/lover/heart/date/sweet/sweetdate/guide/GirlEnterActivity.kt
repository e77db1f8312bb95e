package lover.heart.date.sweet.sweetdate.guide

import android.os.Bundle
import android.widget.TextView
import com.example.config.SpUtils
import com.example.config.base.BaseActivity
import com.example.config.config.AppConfigKeys
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R

/**
 * The guide for female users that the home screen's girl-guide popup opens. Confirming it marks
 * the guide as shown, so the popup does not come back.
 */
class GirlEnterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_girl_enter)
        findViewById<TextView>(R.id.ok).setSingleClickListener {
            SpUtils.getInstance().putBoolean2(AppConfigKeys.ConfigInstance.isShowGirlGuide(), true)
            finish()
        }
    }
}
