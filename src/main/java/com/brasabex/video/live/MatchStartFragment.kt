/*
 * Shows the start screen for video matching. Tapping the container opens MatchActivity directly
 * when the camera permission is held, or always on devices below API 23. Otherwise it shows a
 * full-screen permission popup whose confirm button asks for the camera through RxPermissions and
 * opens the match screen if it is granted. The popup is built once, kept in `popup` and reused on
 * later taps. A separate RxBus subscriber on "SHOW_FREE_TIMES_FINISH" shows a popup when free
 * matches run out. That popup sends the user to the message list (through RxBus) or to the VIP pay
 * dialog, and it logs both its display and the cancel click.
 */
package com.brasabex.video.live

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.setSingleClickListener
import com.example.match.hunt.MatchActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zyyoona7.popup.EasyPopup

import me.jessyan.autosize.utils.AutoSizeUtils

import org.json.JSONObject

open class MatchStartFragment : BasePayFragment() {

    /**
     * Holds the permission popup once built. The setter is private, so only this class replaces
     * it.
     */
    var popup: EasyPopup? = null
        private set
    private val pageUrl = "video_match"

    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA
    )

    /**
     * Returns false as soon as any listed permission is denied, and true only if none are. It
     * needs an attached fragment, because `context!!` throws when detached.
     */
    private fun hasCameraPermission(): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                return false
            }
        }
        return true
    }

    fun showPermissionPopup() {
        // The popup is built only on the first call. Later calls go straight to showing the cached
        // instance, so the button listeners are attached only once.
        if (popup == null) {
            popup = EasyPopup.create().setContentView(
                context,
                com.example.match.R.layout.request_permission_layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).setOnViewListener { popupWindow, _ ->

            }.setFocusAndOutsideEnable(false).apply().apply {
                // tip3 confirms: it starts the system camera request. When the result arrives it
                // opens the match screen only if the permission was granted, but it dismisses the
                // popup in both cases.
                findViewById<View>(com.example.match.R.id.tip3)?.apply {
                    setSingleClickListener { _ ->
                        RxPermissions(activity!!)
                            .request(android.Manifest.permission.CAMERA)
                            .subscribe { granted ->
                                if (granted) {
                                    openMatchActivity()
                                }
                                popup?.dismiss()
                            }
                    }
                }
                // tip4 closes the popup without asking for anything.
                findViewById<View>(com.example.match.R.id.tip4)?.apply {
                    setSingleClickListener { _ ->
                        popup?.dismiss()
                    }

                }
            }
        }
        // Showing is posted to the container's message queue so it runs after the current layout
        // pass. The popup is centred on the match_start view. Nothing is shown if the container
        // can't be found.
        view?.findViewById<FrameLayout>(R.id.container_match_start)?.post {
            popup?.showAtLocation(view?.findViewById<AppCompatTextView>(R.id.match_start), Gravity.CENTER, 0, 0)
        }


    }

    /**
     * Default action when permission allows. It uses `context!!`, so it must run while the
     * fragment is attached.
     */
    open fun openMatchActivity() {
        startActivity(Intent(context!!, MatchActivity::class.java))
    }

    companion object {
        /**
         * Gives a new instance with an empty arguments bundle.
         */
        fun create(): MatchStartFragment =
            MatchStartFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_match_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<FrameLayout>(R.id.container_match_start)?.apply {
            setSingleClickListener {
                // Below API 23 (M) the permission is granted at install time, so the tap goes
                // straight to the match screen even if the check returned false.
                if (!hasCameraPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showPermissionPopup()
                } else {
                    openMatchActivity()
                }

            }
        }

    }


    /**
     * Runs on the main thread for events posted under "SHOW_FREE_TIMES_FINISH". The string
     * argument is not read. The popup width is the device width minus 30dp in pixels. For example,
     * 1080px minus 90px (30dp at 3x density) gives 990px.
     */
    @Subscribe(tags = [Tag("SHOW_FREE_TIMES_FINISH")], thread = EventThread.MAIN_THREAD)
    open fun showFreeTimesFinish(arg: String) {
        val basePopup = EasyPopup.create().setContentView(App2.AppContext.getContext(), com.example.match.R.layout.free_times_finish_pop,
            CommonConfig.instance.deviceWidth - AutoSizeUtils.dp2px(App2.AppContext.getContext(), 30f),
            ViewGroup.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(false)
            .setOnViewListener { popupWindow, _ ->

            }
            .apply().apply {
            val background_dialog = findViewById<View>(com.example.match.R.id.ok)
            background_dialog?.let {
                it.setSingleClickListener {

                }
            }
        }
        val button = basePopup.findViewById<Button>(com.example.match.R.id.go_to_chat)
        val recharge = basePopup.findViewById<Button>(com.example.match.R.id.recharge)
        val buyNumberET = basePopup.findViewById<AppCompatTextView>(com.example.match.R.id.buy_number_et)?.apply {
            text = "Your free chances to match girls has ran out. Please recharge for more chances or have a video chat now~"
        }
        // The go_to_chat button dismisses the popup and logs a click event with page_url and
        // task_name. It then posts "msg" under "SHOW_MSG_LIST" for another subscriber. Exceptions
        // from building or tracking the event are caught and printed, so the post still happens.
        button?.let {
            it.setSingleClickListener {
                basePopup?.dismiss()
                val event = JSONObject()
                try {
                    event.put(LogKeys.clickName, "BUTTON")
                    event.put(LogKeys.clickElement, "Cancel")
                    event.put(LogKeys.clickAction, "REDIRECT")
                    event.put("page_url", pageUrl)
                    event.put("task_name", "times_run_out_pop")
                    EventLogger.instance.trackClick(event)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                RxBus.get().post("SHOW_MSG_LIST","msg")

            }
        }

        // The recharge button sets the pay type to "vip" before opening the pay dialog, with
        // "video_match_ranout" passed among its arguments.
        recharge?.let {
            it.setSingleClickListener {
                basePopup?.dismiss()
                setPayType("vip")
                showPayDialog(0, 0, "Get Unlimited Match Chance", "Get Unlimited Match Chance", "",
                    "video_match_ranout", "0", "", "", "", 0)
            }
        }
        basePopup?.setOnViewListener { popupWindow, _ ->

        }
        // If getRootLayout() returns null, nothing is shown. Any error while showing is caught and
        // printed, so the display event below is still logged.
        try {
            getRootLayout()?.let {
                basePopup?.showAsDropDown(it, 0, 0)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // The display event is logged after the show attempt whether or not the popup actually
        // appeared.
        val event = JSONObject()
        try {
            event.put("page_url", pageUrl)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.TIMES_RUN_OUT_POP,event)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
