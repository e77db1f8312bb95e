/*
 * Entry screen of the guide flow. One button starts the guided setup at GuideSixActivity, and
 * another skips straight to HomeActivity and logs a redirect event. The terms link and the terms
 * tip both open the terms URL in an external viewer. Every onResume records a page-show event and
 * then calls GuideRouter.route with this activity.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.config.CommonConfig
import com.example.config.setSingleClickListener
import com.example.config.StatusBarUtils
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys

import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.R

import org.json.JSONObject

class GuideStartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setLightStatusBar(this)
        setContentView(com.umeet.social.live.chat.R.layout.activity_guide_start)

        val gotit = findViewById<TextView?>(R.id.start_guide)
        gotit?.let {
            it?.setSingleClickListener {
                val intent = Intent(this@GuideStartActivity, GuideSixActivity::class.java)
                this@GuideStartActivity.startActivity(intent)
            }
        }


        val findWoman = findViewById<TextView>(R.id.find_women)
        findWoman?.setSingleClickListener {
            val intent = Intent(this@GuideStartActivity, HomeActivity::class.java)
            this@GuideStartActivity.startActivity(intent)

            val jo = JSONObject()
            try {
                jo.put(
                    LogKeys.clickElement,
                    "BUTTON"
                )
                jo.put(
                    LogKeys.clickName,
                    "lets_start"
                )
                jo.put(
                    LogKeys.clickAction,
                    "REDIRECT"
                )
                // This screen has no getPageUrl, so its page id is written inline here and matches
                // the one sent in onResume.
                jo.put("page_url", "Boot_page_1")
                EventLogger.instance.trackClick(jo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<TextView?>(R.id.terms)?.apply {
            val content = "<u>terms</u>"
            // Rendering the string as HTML underlines the word so it reads as a link.
            val text = Html.fromHtml(content)
            setText(text)
        }

        findViewById<TextView?>(R.id.terms)?.let {
            it?.setSingleClickListener {
                openUrl(CommonConfig.getInstance().getTermsUrl())
            }
        }

        val termTips = findViewById<TextView?>(R.id.terms_tip)
        termTips?.let {
            it?.setSingleClickListener {
                openUrl(CommonConfig.getInstance().getTermsUrl())
            }
        }

    }

    /**
     * Opens url with an ACTION_VIEW intent only when some installed activity can handle it;
     * otherwise the tap does nothing, which avoids an ActivityNotFoundException.
     */
    private fun openUrl(url: String) {
        val webpage = Uri.parse(url);
        webpage?.let {
            val intent = Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }

        }
    }
    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen, not just on first creation, so the page-show event
        // and the routing call repeat after coming back from another activity.
        EventLogger.instance.trackPageShow("Boot_page_1")

        GuideRouter.route(this)
    }
}
