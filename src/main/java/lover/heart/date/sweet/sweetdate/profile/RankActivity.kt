/*
 * Shows the ranking tabs of HomeTabFragment on a screen of their own, with a back button that
 * closes the screen.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.os.Bundle
import android.widget.ImageView
import com.example.config.base.BaseActivity
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.profile.ranking.HomeTabFragment

/** The ranking on its own screen: the "Charming Girl" / "Handsome Richer" tabs of [HomeTabFragment]. */
class RankActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)
        findViewById<ImageView>(R.id.rank_back).setSingleClickListener { finish() }
        // On recreation the fragment manager restores the tab fragment by itself, so the fragment
        // is added only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rank_container, HomeTabFragment.newInstance())
                .commit()
        }
    }
}
