/*
 * Home screen fragment that builds a bottom tab bar and a ViewPager of tab fragments, from the
 * module list in CommonConfig or from a four-tab default, and keeps the two in step. mTitles,
 * mList and tabEntities are parallel lists indexed by tab position. selectTab is the single point
 * that moves the bar, the pager, currentPosition and CommonConfig's current page together. RxBus
 * subscribers let other screens switch tabs, refresh the coin count, the unread badge and the
 * countdown, and toggle the bottom tip bar. Most taps also send a click event through EventLogger.
 */
package lover.heart.date.sweet.sweetdate.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.config.CommonConfig
import com.example.config.ThreadUtils
import com.example.config.ViewUtils
import com.example.config.SpUtils
import com.example.config.DeviceId
import com.example.config.UrlBuilder
import com.example.config.setSingleClickListener
import com.example.config.base.BaseActivity
import com.example.config.base.fragment.BaseFragment
import com.example.config.coin.AddActivity
import com.example.config.config.AppConfigKeys
import com.example.config.config.ChatTypeKeys
import com.example.config.config.FlagKeys
import com.example.config.config.RoomShareData
import com.example.config.config.TabNameKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.ApiService
import com.example.config.signin.SignInDialog
import com.example.config.view.BottomTipBar
import com.example.config.view.LimitOfferPopup
import com.example.config.view.RechargeImageButton
import com.example.config.web.DefaultUrl
import com.example.config.web.WebActivity
import com.example.other.chat.TabPagerAdapter
import com.example.other.chat.tab.ChatTabFragment
import com.example.other.popup.CoinsPopupHelper
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.MatchTabFragment
import com.brasabex.video.live.live.LiveActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.guide.GirlEnterActivity
import lover.heart.date.sweet.sweetdate.meet.MeetTabFragment
import lover.heart.date.sweet.sweetdate.meet.RecommendTabFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.HotRecommendFragment
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import lover.heart.date.sweet.sweetdate.party.PartyActivity
import lover.heart.date.sweet.sweetdate.profile.ranking.HomeTabFragment
import lover.heart.date.sweet.sweetdate.profile.ui.profile.ProfileFragment
import lover.heart.date.sweet.sweetdate.spin.SpinFragment
import lover.heart.date.sweet.sweetdate.view.NoScrollViewPager
import lover.heart.date.sweet.sweetdate.view.widget.tab.LoveBottomTab
import lover.heart.date.sweet.sweetdate.view.widget.tab.OnTabSelectListener
import lover.heart.date.sweet.sweetdate.view.widget.tab.TabEntity
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

class HomeFragment: BaseFragment() {
    /**
     * Index of the selected tab. It is read by the tip-bar, account-tab and tab-name helpers, and
     * it is only written by selectTab.
     */
    private var currentPosition = 0
    private var viewPager: NoScrollViewPager? = null
    private var pagerAdapter: TabPagerAdapter? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Kept across view recreation: onCreateView reuses it instead of inflating again.
     */
    private var rootView: View? = null
    /**
     * Limited-offer popup, created on the first recharge tap while a countdown runs and reused
     * afterwards.
     */
    private var rechargePopup: LimitOfferPopup? = null
    private var isShowGuide = false
    /**
     * Pending girl-guide popup task. While it is non-null, showGirlGuideDialog will not schedule
     * another one.
     */
    private var claimGiftRunnable: Runnable? = null

    /**
     * Returns [unselected, selected] drawable ids for a tab name, matched case-insensitively.
     * Unknown names fall back to the spin icons, and "meet" also uses them. For example, "Message"
     * lowercases to "message" and gets the message pair.
     */
    private fun getTabIcons(name: String): IntArray {
        var icons = IntArray(2)
        icons[0] = R.drawable.tabbar_icon_recommend
        icons[1] = R.drawable.tabbar_icon_recommend_pressed
        when (name.lowercase()) {
            "spin" -> {
                icons[0] = R.drawable.tabbar_icon_spin
                icons[1] = R.drawable.tabbar_icon_spin_pressed
            }
            "love" -> {
                icons[0] = R.drawable.tabbar_icon_recommend
                icons[1] = R.drawable.tabbar_icon_recommend_pressed
            }
            "recommend" -> {
                icons[0] = R.drawable.tabbar_icon_recommend
                icons[1] = R.drawable.tabbar_icon_recommend_pressed
            }
            "call" -> {
                icons[0] = R.drawable.icon_call
                icons[1] = R.drawable.icon_call_pressed
            }
            "meet" -> {
                icons[0] = R.drawable.tabbar_icon_spin
                icons[1] = R.drawable.tabbar_icon_spin_pressed
            }
            "show" -> {
                icons[0] = R.drawable.tabbar_icon_show
                icons[1] = R.drawable.tabbar_icon_show_pressed
            }
            "profile" -> {
                icons[0] = R.drawable.tabbar_icon_account
                icons[1] = R.drawable.tabbar_icon_account_pressed
            }
            "rank" -> {
                icons[0] = R.drawable.tabbar_icon_vip_normal
                icons[1] = R.drawable.tabbar_icon_vip_press
            }
            "message" -> {
                icons[0] = R.drawable.tabbar_icon_message
                icons[1] = R.drawable.tabbar_icon_message_pressed
            }
            else -> {
                icons[0] = R.drawable.tabbar_icon_spin
                icons[1] = R.drawable.tabbar_icon_spin_pressed
            }
        }
        return icons
    }

    /**
     * Must run after mList, mTitles and tabEntities are filled, because the adapter, the page
     * limit and the tab bar are all built from them.
     */
    private fun setupViewPager() {
        val transaction = childFragmentManager
        pagerAdapter = TabPagerAdapter(transaction, mList)
        // A limit of size minus one keeps every tab page alive. For example, four tabs give a
        // limit of 3, so no tab fragment is destroyed when the user switches pages.
        viewPager?.offscreenPageLimit = mTitles.size - 1
        viewPager?.adapter = pagerAdapter
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // selectTab updates currentPosition first, so logPageChange below receives the
                // newly selected index, not the old one.
                selectTab(position)
                val tabBar = view?.findViewById<LoveBottomTab>(R.id.love_bar)
                tabBar?.setCurrentTab(position)
                logPageChange(currentPosition)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        }
        pageChangeListener?.let {
            viewPager?.addOnPageChangeListener(it)
        }
        // Applies the stored position to the pager and the shared state before the tab bar is
        // given its entities.
        viewPager?.currentItem = currentPosition
        selectTab(currentPosition)
        onTabSelected(currentPosition)
        val tabBar = view?.findViewById<LoveBottomTab>(R.id.love_bar)
        tabBar?.setTabEntities(tabEntities)
        tabBar?.setTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Setting currentItem fires onPageSelected when the page actually changes, and
                // that runs selectTab and logs the page view.
                CommonConfig.instance.setCurrentPage(position)
                viewPager?.currentItem = position
                if (mTitles[position] == "Message") {
                    // showTab handles this tag by selecting the Message tab again by title.
                    RxBus.get().post("SHOW_MSG_LIST", "msg")
                }
                onTabSelected(position)
                val json = JSONObject()
                try {
                    json.put(LogKeys.clickName, mTitles[position])
                    json.put(LogKeys.clickElement, "TAB")
                    json.put(LogKeys.clickAction, "REDIRECT")
                    EventLogger.instance.trackClick(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
        requireView().findViewById<LoveBottomTab>(R.id.love_bar).setCurrentTab(0)
    }

    private fun initView() {
        // The sign-in dialog is shown only after the sign info arrives, and only while the
        // fragment still has an activity. Request errors are just printed.
        val isShowSign = CommonConfig.instance.canShowSignIn()
        if (isShowSign) {
            ApiService.getSignInfo().subscribe({
                CommonConfig.instance.signModel = it
                activity?.let { a -> SignInDialog.Factory.create().show(a.supportFragmentManager, "SignInDialog") }
            }, ErrorConsumer())
        }
        rootView?.let { root ->
            viewPager = root.findViewById(R.id.viewpager)
            // Tabs are built only when the fragment list is empty, so a reused root view keeps its
            // existing pages.
            if (mList.size == 0) {
                mList = ArrayList()
                val fromMoudules = CommonConfig.instance.getFromMoudules()
                // With no module list, the default order is Call, Meet, Message, Profile, and each
                // title gets its icon pair from getTabIcons.
                if (fromMoudules == null || fromMoudules.isEmpty()) {
                    if (mList.size > 0) {
                        mList.clear()
                    }
                    mList.add(MatchTabFragment.newInstance())
                    mList.add(RecommendTabFragment.newInstance())
                    mList.add(ChatTabFragment.newInstance(1))
                    mList.add(ProfileFragment.newInstance())
                    mTitles.add("Call")
                    mTitles.add("Meet")
                    mTitles.add("Message")
                    mTitles.add("Profile")
                    mTitles.forEach { tab ->
                        val tabEntity = TabEntity(tab)
                        tabEntity.setUnselectedIcon(getTabIcons(tab)[0])
                        tabEntity.setSelectedIcon(getTabIcons(tab)[1])
                        tabEntities.add(tabEntity)
                    }
                } else {
                    CommonConfig.instance.getFromMoudules()?.let {
                        if (mList.size > 0) {
                            mList.clear()
                        }
                        for (key in it) {
                            var name = key
                            // "match" is shown as the call tab
                            if (name == "match") {
                                name = "call"
                            }
                            // The module list order decides tab positions. A tab entity is added
                            // only when addTabByName adds a new title.
                            val titleCount = mTitles.size
                            addTabByName(name)
                            if (mTitles.size == titleCount) {
                                // addTabByName appends a fragment even when the title already
                                // exists. That extra fragment is dropped so mList stays the same
                                // length as mTitles. For example, modules ["call", "match"]:
                                // "match" becomes "call", the second MatchTabFragment is removed,
                                // and one Call tab remains. Unknown names add nothing, so they
                                // skip without removal.
                                if (mList.size > mTitles.size) {
                                    mList.removeAt(mList.lastIndex)
                                }
                                continue
                            }
                            val tabEntity = TabEntity(name)
                            tabEntity.setUnselectedIcon(getTabIcons(name)[0])
                            tabEntity.setSelectedIcon(getTabIcons(name)[1])
                            tabEntities.add(tabEntity)

                        }
                    }
                }
                setupViewPager()
            }
        }
        val rechargeButton = view?.findViewById<RechargeImageButton>(R.id.recharge_coin)
        if (rechargeButton != null) {
            // The countdown is started only for a selected SKU with a positive expireTime, 300 ms
            // after setup.
            if (CommonConfig.instance.selectedSku != null && CommonConfig.instance.selectedSku
                    ?.expireTime != null && (CommonConfig.instance.selectedSku
                    ?.expireTime ?: 0) > 0
            ) {
                ThreadUtils.postDelayed(CountDownTask(rechargeButton), 300)
            }
            rechargeButton.setSingleClickListener {
                val json = JSONObject()
                try {
                    json.put(LogKeys.clickElement, "BUTTON")
                    json.put(LogKeys.clickName, "recharge")
                    json.put(LogKeys.clickAction, "REDIRECT")
                    json.put("page_url", "Call")
                    json.put("page_url_parameter", "title=video_chat")
                    EventLogger.instance.trackClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val recharge =
                    requireView().findViewById<RechargeImageButton>(R.id.recharge_coin)
                // While the offer countdown runs, the tap opens the SKU popup centred on the
                // button. Otherwise it opens the coin purchase screen.
                if (recharge.isCountingDown() && CommonConfig.instance.selectedSku != null) {
                    if (rechargePopup == null) {
                        rechargePopup = ViewUtils.createSkuDialog(
                            requireActivity(),
                            CommonConfig.instance.selectedSku!!,
                            "match_chat_tab",
                            "-1",
                            HomeBuyCallBack()
                        )
                    }
                    rechargePopup?.showAtLocation(
                        requireView().findViewById<RechargeImageButton>(R.id.recharge_coin),
                        Gravity.CENTER,
                        0,
                        0
                    )
                } else {
                    if (context != null) {
                        startActivity(Intent(context, AddActivity::class.java))
                    }
                }
            }
        }
        updateCoinTextView()
        // When video switching is off, the tip bar stays hidden, and partySwitchTipBarVisibility
        // will not show it again.
        if (CommonConfig.instance.canSwitchVideo() == false) {
            view?.findViewById<BottomTipBar>(R.id.tip_bar)?.visibility = View.GONE
        } else {
            view?.findViewById<BottomTipBar>(R.id.tip_bar)?.visibility = View.VISIBLE
            if (CommonConfig.instance.getPartySideBtnType() == ChatTypeKeys.party) {
                view?.findViewById<BottomTipBar>(R.id.tip_bar)?.setTitle("Join Party")
            } else {
                view?.findViewById<BottomTipBar>(R.id.tip_bar)?.setTitle("Online Match")
            }
        }
        // The tap target follows the current side-button type: the party screen or the live match
        // screen. The log records the tab the user was on.
        view?.findViewById<BottomTipBar>(R.id.tip_bar)?.setSingleClickListener {
            val name: String
            if (CommonConfig.instance.getPartySideBtnType() == ChatTypeKeys.party) {
                openPartyActivity("")
                name = "party"
            } else {
                openLiveActivity()
                name = "online_match"
            }
            val currentTabName = getCurrentTabName()
            val json = JSONObject()
            try {
                json.put(LogKeys.clickElement, "BUTTON")
                json.put(LogKeys.clickName, name)
                json.put(LogKeys.clickAction, "REDIRECT")
                json.put("page_url", currentTabName)
                // Message tab clicks also carry a title parameter.
                if (currentTabName.lowercase() == TabNameKeys.getMessage()) {
                    json.put("page_url_parameter", "title=message")
                }
                EventLogger.instance.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Same visibility rule as updateShowDuoBao.
        if (CommonConfig.instance.luckyGameEnabled) {
            view?.findViewById<ImageView>(R.id.treasure_iv)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView>(R.id.treasure_iv)?.visibility = View.GONE
        }
        view?.findViewById<ImageView>(R.id.treasure_iv)?.setSingleClickListener {
            val intent = Intent(activity, WebActivity::class.java)
            val b = Bundle()
            // The URL is DefaultUrl.DEFAULT_URL with the query that UrlBuilder builds from an empty map
            // appended.
            b.putString("URL", DefaultUrl.DEFAULT_URL + UrlBuilder.buildUrl(LinkedHashMap()))
            intent.putExtras(b)
            startActivity(intent)
            val currentTabName = getCurrentTabName()
            val json = JSONObject()
            try {
                json.put(LogKeys.clickElement, "ICON")
                json.put(LogKeys.clickName, "earn_coins")
                json.put(LogKeys.clickAction, "REDIRECT")
                json.put("page_url", currentTabName)
                EventLogger.instance.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Index of the tab last logged by logPageChange. It is used as the "from" title of the next
     * page-show event.
     */
    private var lastPosition = 0

    /**
     * Logs the previous tab title as the parameter and the new one as page_url. For example,
     * moving from Call (0) to Message (2) logs title=Call with page_url Message. A move to Meet
     * overrides the parameter with title=show.
     */
    private fun logPageChange(currentPosition: Int) {
        val json = JSONObject()
        json.put("page_url_parameter", "title=${mTitles[lastPosition]}")
        json.put("page_url", mTitles[currentPosition])
        if (mTitles[currentPosition] == "Meet") {
            json.put("page_url_parameter", "title=show")
        }
        EventLogger.instance.trackPageShow(json)
        lastPosition = currentPosition
    }

    fun onTabSelected(position: Int) {

    }

    /**
     * p may be -1 when a caller looks up a missing title with indexOf. The tab, pager and shared
     * page are then left unchanged, but the guide, tip-bar and account-tab checks still run.
     */
    private fun selectTab(p: Int) {
        if (p >= 0) {
            val tabBar = view?.findViewById<LoveBottomTab>(R.id.love_bar)
            tabBar?.setCurrentTab(p)
            RxBus.get().post("MATCH_VISIBLE_CHANGE", mTitles[p])
            viewPager?.currentItem = p
            this.currentPosition = p
            CommonConfig.instance.setCurrentPage(p)
            try {
                // Leaving a tab pauses any playing video. Errors from the player are ignored.
                if (GSYVideoManager.instance().isPlaying) {
                    GSYVideoManager.instance().pause()
                }
            } catch (e: Throwable) {

            }
        }

        // The guide check runs only on tab 0, at most once per getShowGuide() seconds. For
        // example, 60 means 60000 ms must pass since the last check. lastCheckTime starts at 0, so
        // the first check passes.
        if (p == 0 && System.currentTimeMillis() - lastCheckTime > (CommonConfig.instance.getShowGuide() * 1000)) {
            lastCheckTime = System.currentTimeMillis()
            showGirlGuideDialog()
        }
        updatePartyTipVisibility()
        updateActivityForTab()

        if (p < mTitles.size && p >= 0) {
            when (mTitles[p].lowercase()) {
                // Meet's tip-bar visibility is left to updatePartyTipVisibility, which ran just
                // above.
                TabNameKeys.getMeet() -> {

                }
                else -> {
                    // The last tab hides the tip bar and every other tab shows it.
                    // partySwitchTipBarVisibility receives these flags.
                    if (p == mTitles.size - 1) {
                        RxBus.get().post("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY", FlagKeys.falseFlag)
                    } else {
                        RxBus.get().post("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY", FlagKeys.trueFlag)
                    }
                }
            }
        }

    }

    /**
     * Time in ms of the last girl-guide check, for the throttle in selectTab.
     */
    private var lastCheckTime = 0L

    /**
     * Tab titles by position. mList holds the fragments and tabEntities holds the bar entries, at
     * the same indices.
     */
    private var mTitles = ArrayList<String>()
    private var mList = ArrayList<Fragment>()

    private var tabEntities = ArrayList<TabEntity>()

    /**
     * Shows CommonConfig's used quota as the coin number. It is called at setup and on
     * UPDATE_TASK.
     */
    private fun updateCoinTextView() {
        val coinNum = view?.findViewById<TextView>(R.id.coin_num)
        coinNum?.let {
            val quotaCost = CommonConfig.instance.getQuotaUsed()
            it.text = "$quotaCost"
        }
    }

    /**
     * Runs only for users whose stored gender is female, in any case. It also needs the girl-guide
     * preference flag to be false and no pending popup task.
     */
    fun showGirlGuideDialog() {
        val userGender: String = CommonConfig.instance.getGender()
        if ("female" == userGender.lowercase()) {
            isShowGuide = SpUtils.getInstance().getBoolean(AppConfigKeys.ConfigInstance.isShowGirlGuide(), false)
            if (!isShowGuide && claimGiftRunnable == null) {
                setClaimGiftRunnable(object : Runnable {
                    override fun run() {
                        val activity = context as Activity
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            val qqpop = context?.let { c ->
                                CoinsPopupHelper.createGirlGuidePopup(c, {
                                    // Either popup callback clears the pending task, so a later
                                    // check can schedule the popup again.
                                    claimGiftRunnable = null
                                }, {
                                    val intent = Intent(context, GirlEnterActivity::class.java)
                                    startActivity(intent)
                                    claimGiftRunnable = null
                                })
                            }
                            val view = rootView
                            if (view != null && qqpop != null) {
                                qqpop.show(view)
                            }
                        }
                    }
                })
                // Shown 500 ms later. onDestroy removes the task if it has not run yet.
                ThreadUtils.postDelayed(claimGiftRunnable!!, 500)
            }
        }
    }


    fun setClaimGiftRunnable(runnable: Runnable?) {
        claimGiftRunnable = runnable
    }

    /**
     * Every matching name appends a fragment. The title is added only if it is new, and both the
     * meet and meet-tab keys map to the "Meet" title. Names that match no key add neither.
     */
    private fun addTabByName(name: String) {
        when (name.lowercase()) {
            TabNameKeys.getSpin() -> {
                mList.add(SpinFragment.newInstance())
                if (!mTitles.contains("Spin")) {
                    mTitles.add("Spin")
                }
            }
            TabNameKeys.getLove() -> {
                mList.add(com.brasabex.video.live.MatchStartFragment.create())
                if (!mTitles.contains("Love")) {
                    mTitles.add("Love")
                }
            }
            TabNameKeys.getRecommend() -> {
                mList.add(HotRecommendFragment.newInstance())
                if (!mTitles.contains("Recommend")) {
                    mTitles.add("Recommend")
                }
            }
            TabNameKeys.getCall() -> {
                mList.add(MatchTabFragment.newInstance())
                if (!mTitles.contains("Call")) {
                    mTitles.add("Call")
                }
            }
            TabNameKeys.getMeet() -> {
                mList.add(RecommendTabFragment.newInstance())
                if (!mTitles.contains("Meet")) {
                    mTitles.add("Meet")
                }
            }
            TabNameKeys.getRank() -> {
                mList.add(HomeTabFragment.newInstance())
                if (!mTitles.contains("Rank")) {
                    mTitles.add("Rank")
                }
            }
            TabNameKeys.getMeetTab() -> {
                mList.add(MeetTabFragment.newInstance())
                if (!mTitles.contains("Meet")) {
                    mTitles.add("Meet")
                }
            }
            TabNameKeys.getProfile() -> {
                mList.add(ProfileFragment.newInstance())
                if (!mTitles.contains("Profile")) {
                    mTitles.add("Profile")
                }
            }
            TabNameKeys.getMessage() -> {
                mList.add(ChatTabFragment.newInstance(1))
                if (!mTitles.contains("Message")) {
                    mTitles.add("Message")
                }
            }
        }
    }

    /**
     * Tells a BaseActivity host whether the current tab is Profile. Out-of-range positions change
     * nothing.
     */
    fun updateActivityForTab() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            val isAccountTab: Boolean = mTitles[currentPosition].lowercase() == TabNameKeys.getProfile()
            if (isAccountTab) {
                (activity as? BaseActivity)?.enterAccountTab()
            } else {
                (activity as? BaseActivity)?.leaveAccountTab()
            }
        }
    }


    fun openLiveActivity() {
        activity.let {
            val intent = Intent(context, LiveActivity::class.java)
            // The live screen receives the shared room from RoomShareData under "data".
            intent.putExtra("data", RoomShareData.getRoom())
            startActivity(intent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A saved "product" entry replaces the fragment list. The cast assumes it was stored as an
        // ArrayList of fragments.
        val args = savedInstanceState?.getSerializable("product")
        if (args != null){
            mList = args as ArrayList<Fragment>
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The terminate-path value is read but not kept. A non-blank back-start value calls the
        // from-web and from-notification setters on CommonConfig.
        arguments?.let {
            it.getString(TERMINATE_PATH_KEY, "")
            val backStart = it.getString(BACK_START_KEY, "")
            if (!backStart.isNullOrBlank()) {
                CommonConfig.instance.isFromWeb()
                CommonConfig.instance.setFromNotification()
            }
        }

        val isFirstOpen: Boolean = SpUtils.getInstance().getBoolean(AppConfigKeys.ConfigInstance.isFirstOpenApp(), true)
        // "Cold" means the last init was sent less than 3 × 60 × 1000 = 180000 ms ago. It is
        // reported as 1, otherwise 0.
        val isCold = System.currentTimeMillis() - SpUtils.getInstance().getLong(AppConfigKeys.ApiConfig.lastSendInitTime(), 0) < 3 * 60 * 1000
        var isOpenCold = 0
        if (isCold) {
            isOpenCold = 1
        }
        // The fallback name is "Guest_" plus the first six device-id characters in upper case. It
        // is used both as the preference default and when the stored value is null.
        var userName: String? = SpUtils.getInstance().getString(AppConfigKeys.ApiConfig.getUserNameKey(), "Guest_" + DeviceId.deviceId.substring(0, 6).uppercase())
        if (userName == null) {
            userName = "Guest_" + DeviceId.deviceId.substring(0, 6).uppercase()
        }
        var gender: String? = SpUtils.getInstance().getString(AppConfigKeys.ApiConfig.GENDER_KEY, "male")
        gender = gender?.lowercase() ?: "male"
        var avatar = SpUtils.getInstance().getString(AppConfigKeys.ApiConfig.getLastAvatarUrl(), "")
        // Local file avatars are not sent; they are replaced by an empty value.
        if (avatar == null || avatar.startsWith("file:/")) {
            avatar = ""
        }

        // Report the app start with the stored profile
        if (isFirstOpen) {
            // The first-open flag is cleared before the first init is sent with 1. Later starts
            // send 0.
            SpUtils.getInstance().putBoolean2(AppConfigKeys.ConfigInstance.isFirstOpenApp(), false)
            ApiService.sendInit(1, isOpenCold, userName, avatar, gender)
        } else {
            ApiService.sendInit(0, isOpenCold, userName, avatar, gender)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView = rootView
        // Inflates only once, so the existing views and tab setup survive a view rebuild.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false)
        }
        this.rootView = rootView
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        claimGiftRunnable?.let { ThreadUtils.removeCallbacks(it) }
    }

    override fun onResume() {
        super.onResume()
        CommonConfig.instance.loadRoomStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The coin area always opens the purchase screen. The logged page is chosen by pager index
        // only: 0 is Call, 1 is Spin, and anything else is Message.
        val coinLayout = requireView().findViewById<LinearLayout>(R.id.coin_layout)
        coinLayout.setSingleClickListener {
            if (context != null) {
                startActivity(Intent(context, AddActivity::class.java))
            }
            val json = JSONObject()
            try {
                json.put(LogKeys.clickElement, "ICON")
                json.put(LogKeys.clickName, "coins")
                json.put(LogKeys.clickAction, "POP_UP")
                val uuid = when {
                    viewPager?.currentItem == 0 -> "Call"
                    viewPager?.currentItem == 1 -> "Spin"
                    else -> "Message"
                }
                json.put("page_url", uuid)
                EventLogger.instance.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe(tags = [Tag("OPEN_LIVE_ROOM_ACTIVITY")], thread = EventThread.MAIN_THREAD)
    fun openLiveRoomActivity(openLiveRoomBean: OpenLiveRoomBean?) {
        // A null bean is ignored. Otherwise the room opens from this fragment's activity with the
        // bean's channel.
        if (openLiveRoomBean != null) {
            LiveRoomRouter.openLiveRoom(
                openLiveRoomBean.getLiveRecommendItem(), activity!!,
                openLiveRoomBean.getInputChanncel()
            )
        }
    }

    @Subscribe(tags = [Tag("OPEN_PARTY_ACTIVITY")], thread = EventThread.MAIN_THREAD)
    fun openPartyActivity(any: String?) {
        activity.let {
            val intent = Intent(activity, PartyActivity::class.java)
            startActivity(intent)
        }
    }

    @Subscribe(
        tags = [Tag("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY")],
        thread = EventThread.MAIN_THREAD
    )
    fun partySwitchTipBarVisibility(isVisibility: String) {
        // With video switching off, this never changes the tip bar.
        if (!CommonConfig.instance.canSwitchVideo()) {
            return
        }

        if (isVisibility == FlagKeys.trueFlag) {
            view?.findViewById<BottomTipBar>(R.id.tip_bar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<BottomTipBar>(R.id.tip_bar)?.visibility = View.GONE
        }
    }

    @Subscribe(tags = [Tag("SHOW_HOME_GUIDE")], thread = EventThread.MAIN_THREAD)
    fun showHomeGuide(y: String) {
        if (viewPager != null && mTitles[viewPager!!.currentItem] == "Call") {
            val constraintLayout =
                view?.findViewById<ConstraintLayout>(R.id.guide_layout)
            constraintLayout?.setPadding(0, y.toFloat().toInt(), 0, 0)
            view?.findViewById<ConstraintLayout>(R.id.guide_layout)?.visibility =
                View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.guide_layout)
                ?.setOnTouchListener { v, event ->
                    view?.findViewById<ConstraintLayout>(R.id.guide_layout)?.visibility =
                        View.GONE
                    true
                }
        }
    }

    @Subscribe(tags = [Tag("HIDE_LINE")], thread = EventThread.MAIN_THREAD)
    fun hideLine(i: String) {
        if ("1" == i) {
            requireView().findViewById<LoveBottomTab>(R.id.love_bar)
                .setTabLineSelected(mTitles.indexOf("Call"), false)
        } else {
            requireView().findViewById<LoveBottomTab>(R.id.love_bar)
                .setTabLineSelected(mTitles.indexOf("Call"), true)
        }
    }

    @Subscribe(
        tags = [Tag("SHOW_MSG_LIST"), Tag("PUSH_NOTIFICATION_PROFILE"),
            Tag("PUSH_NOTIFICATION_INDEX_TAB")
        ],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Each string maps to a title that is looked up by name. A title that is absent yields -1,
     * which selectTab ignores for tab changes. Unrecognised strings select position 1.
     */
    fun showTab(i: String) {
        when (i) {
            "account" -> {
                selectTab(mTitles.indexOf("Profile"))
            }
            "match" -> {
                selectTab(mTitles.indexOf("Call"))
            }
            "call" -> {
                selectTab(mTitles.indexOf("Call"))
            }
            "msg" -> {
                selectTab(mTitles.indexOf("Message"))
            }
            "msg_list" -> {
                selectTab(mTitles.indexOf("Message"))
            }
            "msg_lkme" -> {
                selectTab(mTitles.indexOf("Message"))
            }
            "msg_ilke" -> {
                selectTab(mTitles.indexOf("Message"))
            }
            else -> {
                selectTab(1)
            }
        }
    }

    @Subscribe(tags = [Tag("SWITCH_PAGE")], thread = EventThread.MAIN_THREAD)
    fun switchPage(i: String) {
        // Only "0" is acted on.
        if (i == "0") {
            selectTab(0)
        }
    }

    @Subscribe(tags = [Tag("NEW_EXPIRE_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateCountDown(expireTime: String) {
        ThreadUtils.postDelayed(Runnable {
            val rechargeButton = view?.findViewById<RechargeImageButton>(R.id.recharge_coin)
            if (rechargeButton != null) {
                val sku = CommonConfig.instance.selectedSku!!
                rechargeButton.setCountDown(sku.expireTime - System.currentTimeMillis())
            }
        }, 300)
    }

    @Subscribe(tags = [Tag("UPDATE_SHOW_DUOBAO")], thread = EventThread.MAIN_THREAD)
    fun updateShowDuoBao(update: String?) {
        if (CommonConfig.instance.luckyGameEnabled) {
            view?.findViewById<ImageView>(R.id.treasure_iv)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView>(R.id.treasure_iv)?.visibility = View.GONE
        }
    }

    @Subscribe(tags = [Tag("UPDATE_SIDE_BTN_TYPE")], thread = EventThread.MAIN_THREAD)
    fun updateSideBtnType(type: String?) {
        // An unchanged type does nothing. A null type is stored as the video-chat type.
        if (CommonConfig.instance.getPartySideBtnType() == type) {
            return
        }
        CommonConfig.instance.setPartySideBtnType(type ?: ChatTypeKeys.videoChat)

        if (CommonConfig.instance.getPartySideBtnType() == ChatTypeKeys.party) {
            view?.findViewById<BottomTipBar>(R.id.tip_bar)?.setTitle("Join Party")
        } else {
            view?.findViewById<BottomTipBar>(R.id.tip_bar)?.setTitle("Online Match")
        }

        // Refreshes visibility after the retitle, using the current tab.
        updatePartyTipVisibility()
    }

    /**
     * On the Meet tab holding a RecommendTabFragment, the bar is hidden when r0() returns true and
     * shown otherwise. Every other in-range tab shows it.
     */
    fun updatePartyTipVisibility() {
        if (currentPosition < mTitles.size && currentPosition >= 0) {
            val currentTab = mTitles[currentPosition]
            if (currentTab.lowercase() == TabNameKeys.getMeet()) {
                if (currentPosition < mList.size) {
                    val fragment = mList[currentPosition]
                    if (fragment is RecommendTabFragment) {
                        if (fragment.r0()) {
                            partySwitchTipBarVisibility(FlagKeys.falseFlag)
                        } else {
                            partySwitchTipBarVisibility(FlagKeys.trueFlag)
                        }
                    } else {
                        partySwitchTipBarVisibility(FlagKeys.trueFlag)
                    }
                }
            } else {
                partySwitchTipBarVisibility(FlagKeys.trueFlag)
            }
        }
    }

    /**
     * The Profile tab is reported as "Account", and an out-of-range position gives an empty name.
     */
    fun getCurrentTabName(): String {
        val name = if (currentPosition < mTitles.size && currentPosition >= 0) {
            mTitles[currentPosition]
        } else {
            ""
        }
        return if (name.lowercase() == TabNameKeys.getProfile()) {
            "Account"
        } else {
            name
        }
    }

    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        // Stops the offer countdown and releases the popup's resources once the special offer is
        // bought.
        val rechargeButton = view?.findViewById<RechargeImageButton>(R.id.recharge_coin)
        if (rechargeButton != null) {
            rechargeButton.cancelCountDown()
            rechargePopup?.releaseResources()
        }
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateTimes(i: String) {
        updateCoinTextView()
    }

    @Subscribe(tags = [Tag("UPDATE_UNREAD")], thread = EventThread.MAIN_THREAD)
    fun updateUnread(i: String) {
        // The string must parse as an Int. Zero or less clears the Message badge, and a positive
        // count shows the string as sent, so "5" shows 5.
        if (mTitles.contains("Message")) {
            val unread: Int = i.toInt()
            if (unread <= 0) {
                view?.findViewById<LoveBottomTab>(R.id.love_bar)
                    ?.let { it.setUnreadText(mTitles.indexOf("Message"), "") }
            } else {
                val text = i
                view?.findViewById<LoveBottomTab>(R.id.love_bar)
                    ?.let { it.setUnreadText(mTitles.indexOf("Message"), text) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Argument keys. onCreate reads the terminate-path and back-start keys.
     */
    companion object COMPANION{
                val AUTHOR_ID_KEY = "authorId"

        val TERMINATE_PATH_KEY = "terminatePath"

         val BACK_START_KEY = "backStart"

        val NOTIFICATION_KEY = "notification"

         val NOTIFY_CHANNEL_ID_KEY = "notifyChannelId"
    }
}
