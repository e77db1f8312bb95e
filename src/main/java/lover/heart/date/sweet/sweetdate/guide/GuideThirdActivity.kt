/*
 * Body-type step of the guide flow, offering four CheckImageView options labelled Slim, Average,
 * Fit and Plumpish. initOptions registers the four views in the list returned by getCheckViews,
 * and enableContinue enables the continue button. That button opens GuideFiveActivity and logs a
 * redirect event for Boot_page_4.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.example.config.setSingleClickListener
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys

import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView

import org.json.JSONObject

class GuideThirdActivity : GuideAbstractActivity(){
    override fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.activity_guide_third
    }

    override fun getPageUrl(): String {
        return "Boot_page_4"
    }

    override fun initOptions() {
        // The !! makes this fail with a NullPointerException if getCheckViews returns null. The
        // views are added in the same order as their ids, 1 to 4.
        getCheckViews()!!.apply {
            add(findViewById<CheckImageView>(R.id.checkImageView1))
            add(findViewById<CheckImageView>(R.id.checkImageView2))
            add(findViewById<CheckImageView>(R.id.checkImageView3))
            add(findViewById<CheckImageView>(R.id.checkImageView4))
        }


    }

    override fun enableContinue() {
        val tvContinue = findViewById<Button?>(R.id.tv_continue)
        tvContinue?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Images and labels are assigned by id, so option N always pairs drawable guide_3_N with
        // the Nth label.
        findViewById<CheckImageView>(R.id.checkImageView1).setImage(com.umeet.social.live.chat.R.drawable.guide_3_1)
        findViewById<CheckImageView>(R.id.checkImageView2).setImage(com.umeet.social.live.chat.R.drawable.guide_3_2)
        findViewById<CheckImageView>(R.id.checkImageView3).setImage(com.umeet.social.live.chat.R.drawable.guide_3_3)
        findViewById<CheckImageView>(R.id.checkImageView4).setImage(com.umeet.social.live.chat.R.drawable.guide_3_4)

        findViewById<CheckImageView>(R.id.checkImageView1).setTvText("Slim")
        findViewById<CheckImageView>(R.id.checkImageView2).setTvText("Average")
        findViewById<CheckImageView>(R.id.checkImageView3).setTvText("Fit")
        findViewById<CheckImageView>(R.id.checkImageView4).setTvText("Plumpish")

        val tvContinue = findViewById<Button?>(R.id.tv_continue)
        tvContinue?.let {
            it?.setSingleClickListener {
                // The intent is started before the event is built and logged, so a logging error
                // cannot stop navigation.
                val intent = Intent(this@GuideThirdActivity, GuideFiveActivity::class.java)
                startActivity(intent)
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
                    jo.put("page_url", getPageUrl())
                    EventLogger.instance.trackClick(jo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Simulates a tap on the Slim option after its image and label are set, so its click
        // handling runs once before the user touches anything.
        findViewById<CheckImageView>(R.id.checkImageView1).performClick()
    }

}
