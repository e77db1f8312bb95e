/*
 * Full-screen host for a RecommendFragment created with newInstance(true), placed into
 * R.id.container with commitNow so that it is attached before onCreate returns. The back image,
 * looked up through the sweetdate R class, finishes the activity.
 */
package lover.heart.date.sweet.sweetdate.party

import android.os.Bundle
import android.widget.ImageView
import com.example.config.base.BaseActivity
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R

class PartyActivity : BaseActivity() {

    private var fragment: RecommendFragment? = null

    override fun isBackEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party)
        fragment = RecommendFragment.newInstance(true)
        fragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNow()
        }
        findViewById<ImageView>(lover.heart.date.sweet.sweetdate.R.id.back)?.run {
            setSingleClickListener { finish() }
        }
    }
}
