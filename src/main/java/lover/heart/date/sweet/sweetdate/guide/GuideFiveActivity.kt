/*
 * Opens GuideFourthActivity when the continue button is tapped and logs the tap under this step's
 * page name. The step adds no option tiles and its enableContinue does nothing, so the button
 * works without any choice being made.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.setSingleClickListener
import lover.heart.date.sweet.sweetdate.R
import org.json.JSONObject

/** The guide step between the body-type and the try-new-things pages; continue leads to GuideFourthActivity. */
class GuideFiveActivity : GuideAbstractActivity() {
    override fun initOptions() {
    }

    override fun enableContinue() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class sets the layout in super.onCreate, so the button can only be looked up
        // after that call.
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.tv_continue)?.setSingleClickListener {
            startActivity(Intent(this@GuideFiveActivity, GuideFourthActivity::class.java))
            // The tap is logged after the next screen has been started. If building or sending the
            // event fails, the error is printed and the navigation still stands.
            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.clickElement, "BUTTON")
                jsonObject.put(LogKeys.clickName, "lets_start")
                jsonObject.put(LogKeys.clickAction, "REDIRECT")
                jsonObject.put("page_url", getPageUrl())
                EventLogger.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_five
    }

    override fun getPageUrl(): String {
        return "Boot_page_6"
    }
}
