/*
 * Tracks when a ViewPager page is first shown and when it is later shown or hidden, and reports
 * both to analytics. It combines the fragment lifecycle with the user-visible hint. A hint that
 * arrives before the view exists is ignored, and onViewCreated replays it from userVisibleHint.
 * State is reset in onCreate and onDestroy, and the first-visible callback fires at most once
 * between resets. Each visible callback appends a report id, and the first one also sends a
 * MobclickAgent event.
 */
package com.example.config.base.fragment

import android.os.Bundle
import android.view.View
import com.example.config.CommonConfig
import com.example.config.Logger
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

abstract class BaseViewPagerFragment : BaseFragment() {

    /**
     * True until onFirstVisible has run. Reset to true by resetState, so each new fragment
     * instance fires it once.
     */
    private var firstVisiblePending = false
    /**
     * Subclasses override this. It fills the analytics map and the report ids, so with the default
     * "base" the ids become "F-base" and "V-base".
     */
    open var pageName:String = "base"
    var pageId:String = ""

    /** 页面是否已上报可见 */
    private var visibleReported = false

    /** 是否把缓存的 View 传给父类 */
    private var useCachedView = false

    /**
     * Set in onViewCreated and cleared only in resetState. setUserVisibleHint ignores every hint
     * while it is null.
     */
    var rootView: View? = null


    companion object {
        private const val LOG_TAG = "BaseViewPagerFragment"
    }

    /**
     * Runs at creation and destruction so that a reused instance starts with a pending
     * first-visible and no reported visibility.
     */
    private fun resetState() {
        Logger.log(LOG_TAG, javaClass.simpleName + " onViewCreated: ")

        firstVisiblePending = true
        visibleReported = false
        rootView = null
        useCachedView = true
    }


    /**
     * 上报首屏曝光
     */
    private fun reportFirstScreenView() {
        // All three keys carry the same pageName. For pageName "home", the event gets "home" three
        // times and the report id is "F-home".
        val map = HashMap<String, String>()
        map["Screen Name"] = pageName
        map["page_url"] = pageName
        map["page"] = pageName
        MobclickAgent.onEvent(activity, "first_screen_view", map)
        
        CommonConfig.getInstance().appendReportId("F-" + pageName)
    }

    /**
     * 页面首次可见回调
     */
    protected open fun onFirstVisible() {
        reportFirstScreenView()
        Logger.log(pageName, javaClass.simpleName + " onFragmentFirstVisible: ")
    }

    /**
     * 页面显示/隐藏回调
     */
    protected open fun onFragmentVisibleChange(isVisible: Boolean) {
        // Runs on every show, not just the first, so a page shown three times appends
        // "V-<pageName>" three times.
        Logger.log(pageName, javaClass.simpleName + " onFragmentVisibleChange: " + isVisible)

        if (isVisible) {
            CommonConfig.getInstance().appendReportId("V-" + pageName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetState()
    }

    override fun onDestroy() {
        super.onDestroy()
        resetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.log(LOG_TAG, javaClass.simpleName + " onViewCreated: ")

        // Only the first view since the last reset takes this branch. A view recreated in the same
        // instance keeps rootView set and skips the replay.
        if (rootView == null) {
            rootView = view
            // A ViewPager can set the hint before the view exists, when setUserVisibleHint
            // returned early. The hint is read back here so an already visible page is still
            // reported.
            if (userVisibleHint) {
                if (firstVisiblePending) {
                    onFirstVisible()
                    firstVisiblePending = false
                }
                onFragmentVisibleChange(true)
                visibleReported = true
            }
        }
        rootView = view
        // rootView was just set to view, so both branches of the condition pass the same view to
        // super.
        super.onViewCreated(if (useCachedView) rootView!! else view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Without a view, the hint is only stored by super and handled later in onViewCreated.
        if (rootView == null) return

        if (firstVisiblePending && isVisibleToUser) {
            onFirstVisible()
            firstVisiblePending = false
        }

        // Showing is reported on every true hint. Hiding is reported only after a show was
        // reported, so a false hint before any show fires nothing.
        if (isVisibleToUser) {
            onFragmentVisibleChange(true)
            visibleReported = true
        } else if (visibleReported) {
            visibleReported = false
            onFragmentVisibleChange(false)
        }
    }
}
