/*
 * Turns a pager page's visibility into analytics events and into calls to overridable hooks.
 * onViewCreated covers a page that is already visible when its view appears, and
 * setUserVisibleHint covers later switches once a view exists. isFirstVisible lets
 * handleFirstVisible run once per fragment lifetime, and isVisibleNotified keeps a hidden callback
 * from firing unless a visible one came first. Subclasses that override the hooks drop the
 * reporting unless they call super.
 */
package com.example.config.base

import android.os.Bundle
import android.view.View
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.base.fragment.BaseFragment
import com.umeng.analytics.MobclickAgent

abstract class BaseViewPagerFragment : BaseFragment() {
    companion object {
        private const val TAG = "BaseViewPagerFragment"
    }

    /**
     * Set true in onCreate, and cleared by whichever of onViewCreated or setUserVisibleHint first
     * sees the page visible.
     */
    private var isFirstVisible: Boolean = false
    /**
     * A hidden event is sent only while this is true, so a page hidden before it was ever shown
     * reports nothing.
     */
    private var isVisibleNotified: Boolean = false
    /**
     * Acts as the "view exists" guard: setUserVisibleHint ignores hints while it is null.
     */
    var rootView: View? = null
    private var resetOnViewCreated: Boolean = false
    private var cachedViews: HashMap<Int, View>? = null
    open var pageName: String = "base"
        get() {
            return field
        }
        set(value) {
            field = value
        }


    /**
     * Called from both onCreate and onDestroy so a reused instance reports its first screen again.
     */
    private fun resetState(): Unit {
        Logger.log(TAG, "onViewCreated: ")
        isFirstVisible = true
        isVisibleNotified = false
        rootView = null
        resetOnViewCreated = true
    }

    /**
     * Sends first_screen_view with the page name under three keys, then records the name just as
     * each later visible event does.
     */
    private fun reportFirstScreenView(): Unit {
        val statMap = HashMap<String, String>()
        statMap["Screen Name"] = pageName
        statMap["page_url"] = pageName
        statMap["page"] = pageName
        MobclickAgent.onEvent(
            activity, "first_screen_view", statMap
        )
        CommonConfig.getInstance().appendReportId("" + pageName)

    }


    /**
     * 第一次进来, 且第一次可见.回调
     */
    protected open fun handleFirstVisible() {
        //让fragment里面的响应
        reportFirstScreenView()
        Logger.log(pageName, "onFragmentFirstVisible: ")
    }

    /**
     * 可见和不可见, 走这里

     * @param isVisibleToUser
     */
    protected open fun handleVisibilityChange(isVisibleToUser: Boolean) {
        Logger.log(pageName, "onFragmentVisibleChange: " + isVisibleToUser)
        if (isVisibleToUser) {
            CommonConfig.getInstance().appendReportId("" + pageName)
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
        Logger.log(TAG, "onViewCreated: ")
        // Example: if the hint is already true here, this fires the first-visible and visible
        // callbacks; a later hint of true then skips the first-visible call.
        if (this.rootView == null) {
            //防止重复初始化
            this.rootView = view
            if (userVisibleHint) {
                if (isFirstVisible) {
                    handleFirstVisible()
                    isFirstVisible = false
                }
                this.handleVisibilityChange(true)
                isVisibleNotified = true
            }
        }
        this.rootView = view
        super.onViewCreated(if (this.resetOnViewCreated) this.rootView!! else view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints that arrive before the view exists are dropped, and onViewCreated reads
        // userVisibleHint itself instead.
        if (this.rootView == null) {
            return
        }
        if (isFirstVisible && isVisibleToUser) {
            handleFirstVisible()
            isFirstVisible = false
        }
        if (isVisibleToUser) {
            handleVisibilityChange(true)
            isVisibleNotified = true
        } else if (isVisibleNotified) {
            isVisibleNotified = false
            handleVisibilityChange(false)
        }
    }

    override fun clearViewCache() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
