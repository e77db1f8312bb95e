/*
 * Runs the three-choice relationship step of the guide on GuideAbstractActivity. It registers
 * three option views with the base class, which tracks the picked one in checkedId. On continue,
 * it writes the picked label to RELATIONSHIP_KEY, opens GuideThirdActivity and logs a click event.
 * Unlike the fourth and seventh steps, it neither clears the task nor calls finishGuide, so
 * pressing back on the next page returns here with the choice still shown.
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
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView
import org.json.JSONObject

class GuideSecondActivity : GuideAbstractActivity() {
    override fun initOptions() {
        checkViews!!.add(findViewById<CheckImageView>(R.id.checkImageView1))
        checkViews!!.add(findViewById<CheckImageView>(R.id.checkImageView2))
        // The views are added in id order, 1 to 3, and the labels below follow the same order.
        checkViews!!.add(findViewById<CheckImageView>(R.id.checkImageView3))
    }

    override fun enableContinue() {
        findViewById<Button>(R.id.tv_continue)?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<CheckImageView>(R.id.checkImageView1).setImage(R.drawable.guide_2_1)
        findViewById<CheckImageView>(R.id.checkImageView2).setImage(R.drawable.guide_2_2)
        findViewById<CheckImageView>(R.id.checkImageView3).setImage(R.drawable.guide_2_3)
        findViewById<CheckImageView>(R.id.checkImageView1).setTvText("Hookup")
        findViewById<CheckImageView>(R.id.checkImageView2).setTvText("Short-term relationship")
        // The listener stores these same strings, so a changed label must also be changed in the
        // matching branch of the when below, or the saved value and the shown text will differ.
        findViewById<CheckImageView>(R.id.checkImageView3).setTvText("Long-term ralationship")

        findViewById<Button>(R.id.tv_continue)?.setSingleClickListener {

            // The else branch covers checkImageView3 and also any other checkedId, so with no
            // selection "Long-term ralationship" is saved.
            when (checkedId) {
                R.id.checkImageView1 -> {
                    SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.RELATIONSHIP_KEY, "Hookup");
                }
                R.id.checkImageView2 -> {
                    SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.RELATIONSHIP_KEY, "Short-term relationship");
                }
                else -> {
                    SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.RELATIONSHIP_KEY, "Long-term ralationship");
                }
            }

            val intent = Intent(this@GuideSecondActivity, GuideThirdActivity::class.java)
            // No flags are set and finish is not called, so this activity stays on the back stack
            // beneath GuideThirdActivity.
            startActivity(intent)

            val jsonObject = JSONObject()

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
                // page_url comes from getPageUrl, so the event is tagged with this step's constant
                // and not with the next page's.
                jsonObject.put("page_url", getPageUrl())
                EventLogger.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_second
    }

    override fun getPageUrl(): String {
        return "Boot_page_3"
    }
}
