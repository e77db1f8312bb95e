/*
 * Runs the profile step of the guide, which has no option views: the user picks a gender by
 * tapping one of two frames. The gender field is the shared state. The frame handlers write it,
 * and uploadProfile reads it when continue is pressed. Continue saves the gender locally, sends
 * setProfile on an IO thread without waiting, replaces the task with HomeActivity, logs a click
 * event and ends the guide through GuideRouter. The request's outcome only shows a debug toast or
 * writes an error log.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.ToastUtil
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.CommonResponse
import com.example.config.ApiService
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.R
import org.json.JSONObject

class GuideSevenActivity : GuideAbstractActivity() {
    override fun initOptions() {
        //这个填写信息的页，是没有checkviews的
    }

    override fun enableContinue() {
    }

    /**
     * This holds the capitalised form that is stored locally, and it is lowercased for the API
     * call. It starts as "Male", so pressing continue without tapping a frame saves and sends
     * Male.
     */
    var gender = "Male"

    companion object {
        private val TAG = "GuideSevenActivity";

        fun getTag(): String {
            return TAG
        }


        /**
         * Because they are objects inside the companion, these consumers hold no reference to the
         * activity instance, and callbacks that arrive after the activity finishes touch no views.
         */
        private object saveSuccessConsumer : Consumer<CommonResponse> {
            override fun accept(it: CommonResponse?) {
                ToastUtil.showIfDebug("guide save succeed")
            }
        }

        private object saveErrorConsumer : Consumer<Throwable> {
            override fun accept(it: Throwable?) {
                ToastUtil.showIfDebug("guide save failed")
                Logger.error(getTag(), "error", it)
            }
        }
    }

    /**
     * The gender is written to CommonConfig and SpUtils before the request is made, so it stays
     * saved locally even if setProfile fails.
     */
    private fun uploadProfile() {
        CommonConfig.getInstance().saveGender(gender)
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.GENDER_KEY, gender);
        val name = CommonConfig.getInstance().guestName
        var gcode = CommonConfig.getInstance().countryCode
        Logger.log(TAG, "avatar:$gcode")
        // The comparison ignores case. A value such as "HTTPS..." is sent unchanged, while any
        // value that does not start with http, for example "abc", is replaced by an empty string.
        if (!gcode.startsWith("http", true)) {
            gcode = ""
        }
        // The request runs on Schedulers.io, and the consumers are called on the main thread. The
        // returned subscription is not kept, so finishing this activity does not cancel it.
        ApiService.getApi()
            .setProfile(gcode, name, gender.lowercase())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(saveSuccessConsumer, saveErrorConsumer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_continue)?.setSingleClickListener {
            // The upload is started before the task is cleared, so it reads gender while this
            // activity still exists.
            uploadProfile()

            val intent = Intent(this@GuideSevenActivity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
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
                jsonObject.put("page_url", getPageUrl())
                EventLogger.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // finishGuide is called after startActivity, so HomeActivity is already being launched
            // when the guide is ended.
            GuideRouter.finishGuide()
        }

        val mCountyId: FrameLayout? = findViewById(R.id.male_fl);
        // Each frame handler sets gender and swaps both backgrounds, so only the frame that was
        // tapped last shows the selected drawable.
        mCountyId?.onClick {
            gender = "Male"
            findViewById<FrameLayout>(R.id.male_fl)?.setBackgroundResource(R.drawable.gendar_gray_bg_selected)
            findViewById<FrameLayout>(R.id.female_fl)?.setBackgroundResource(R.drawable.gendar_gray_bg)
        }

        val mTimeId: FrameLayout? = findViewById(R.id.female_fl);
        mTimeId?.onClick {
            gender = "Female"
            findViewById<FrameLayout>(R.id.male_fl)?.setBackgroundResource(R.drawable.gendar_gray_bg)
            findViewById<FrameLayout>(R.id.female_fl)?.setBackgroundResource(R.drawable.gendar_gray_bg_selected)
        }

        // finish only closes this step and does not call finishGuide, so the activity beneath it
        // in the task is shown again.
        findViewById<ImageView>(R.id.back_iv)?.setSingleClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_seven
    }

    override fun getPageUrl(): String {
        return "Boot_page_8"
    }

}
