/*
 * Runs a two-choice guide step labelled YES and NO on top of GuideAbstractActivity. It hands the
 * two option views to the base class through initOptions and unlocks the continue button in
 * enableContinue. On continue, it saves the chosen answer as a phrase under TRY_KEY, starts
 * HomeActivity in a cleared task, logs a click event and calls GuideRouter.finishGuide to end the
 * guide.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView
import org.json.JSONObject

class GuideFourthActivity : GuideAbstractActivity() {
    override fun initOptions() {
        // checkViews is force-unwrapped, so it must already be non-null when the base class calls
        // initOptions, or this throws.
        checkViews!!.add(findViewById<CheckImageView>(R.id.checkImageView1))
        checkViews!!.add(findViewById<CheckImageView>(R.id.checkImageView2))
    }

    override fun enableContinue() {
        // The safe call makes this do nothing if the layout has no tv_continue.
        findViewById<Button>(R.id.tv_continue)?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<CheckImageView>(R.id.checkImageView1).setImage(R.drawable.guide_4_1)
        findViewById<CheckImageView>(R.id.checkImageView2).setImage(R.drawable.guide_4_2)
        findViewById<CheckImageView>(R.id.checkImageView1).setTvText("YES")
        findViewById<CheckImageView>(R.id.checkImageView2).setTvText("NO")

        findViewById<Button>(R.id.tv_continue)?.setSingleClickListener {

            // Every other value of checkedId, including no selection at all, is stored as the
            // "Don't want" answer.
            if (checkedId == R.id.checkImageView1) {
                SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.TRY_KEY, "Want to try new things");
            } else {
                SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.TRY_KEY, "Don't want to try new things");
            }

            val intent = Intent(this@GuideFourthActivity, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the guide activities from the task, so
            // HomeActivity becomes its root and back does not return into the guide.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            val jsonObject = JSONObject()
            // A failure while building or sending the event is only printed, so finishGuide below
            // still runs.
            try {
                jsonObject.put(
                    LogKeys.clickElement,
                    "BUTTON"
                )
                jsonObject.put(
                    LogKeys.clickName,
                    "lets_start"
                )
                jsonObject.put(
                    LogKeys.clickAction,
                    "REDIRECT"
                )
                jsonObject.put("page_url", getPageUrl())
                EventLogger.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            GuideRouter.finishGuide()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_fourth
    }

    override fun getPageUrl(): String {
        return "Boot_page_5"
    }
}
