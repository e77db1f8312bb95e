/*
 * Hosts the recommendation pager: a ViewPager of child pages under a MagicIndicator tab strip
 * whose titles come from tabTitles, paired by index with the pages. initViews seeds the Hot and
 * ILike tabs and calls setupViewPager. A REFRESH_LIVE_TAB bus event can rebuild tabTitles and hand
 * new pages to the adapter, and SWITCH_LIVE_TAB jumps to a tab by name. Page selection updates
 * currentPosition, which decides the side-button visibility event and whether the area selector
 * row shows. A one-minute throttle shared by all instances, plus a stored preference, gate the
 * area tip bubble shown below that row.
 */
package lover.heart.date.sweet.sweetdate.meet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.StatusBarUtils
import com.example.config.base.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.config.AppConfigKeys
import com.example.config.config.SideBtnVisibility
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.other.chat.TabPagerAdapter
import com.example.config.ApiService
import com.example.config.setSingleClickListener
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import java.util.Locale
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.meet.recommend.HotRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.LikeRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.PopularRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendBaseFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendLiveFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendNewFragment
import lover.heart.date.sweet.sweetdate.party.RecommendFragment
import lover.heart.date.sweet.sweetdate.profile.RankActivity
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.json.JSONException
import org.json.JSONObject
import ui.area.AreaListDialogFragment

class RecommendTabFragment : BaseViewPagerFragment() {

    /**
     * Null until initViews finds R.id.viewpager in rootView; other methods use ?. on it, and
     * handleVisibilityChange returns early while it is null.
     */
    var viewPager: ViewPager? = null
        private set
    /**
     * Created in setupViewPager; refreshLiveTab later passes it new pages through setData.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Index of the selected page, set only from onPageSelected; isHotOrPartyTab reads it and
     * treats an index outside tabTitles as neither tab.
     */
    private var currentPosition: Int = 0

    private val logTag: String by lazy { RecommendTabFragment::class.java.simpleName }
    /**
     * Titles in tab order, one per page; the navigator's getCount and getTitleView read it each
     * time, and every comparison against it uppercases both sides with the default locale.
     */
    val tabTitles: MutableList<String> = mutableListOf()
    /**
     * Pages built in initViews and given to the adapter in setupViewPager; handleVisibilityChange
     * indexes it with the pager's current item.
     */
    private val fragments = ArrayList<Fragment>()

    init {
        pageName = "RecommendTabFragment"
    }

    /**
     * Sends a page-show event only for positions 0 and 1, with the title taken from CommonConfig
     * favorites at that same index; any other position sends nothing. JSON errors are printed and
     * not rethrown.
     */
    private fun logTabView(position: Int) {
        when (position) {
            0 -> {
                try {
                    val sensorsData = JSONObject().apply {
                        put("page_url", "Meet")
                        put("page_url_parameter", "title=" + CommonConfig.getInstance().favorites[0])
                    }
                    EventLogger.instance.trackPageShow(sensorsData)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                try {
                    val sensorsData = JSONObject().apply {
                        put("page_url", "Meet")
                        put("page_url_parameter", "title=" + CommonConfig.getInstance().favorites[1])
                    }
                    EventLogger.instance.trackPageShow(sensorsData)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Needs viewPager set and the fragment's view present: the view lookups are null-safe, so a
     * missing view or pager skips that step without an error.
     */
    private fun setupViewPager() {
        val myFragmentManager: FragmentManager = childFragmentManager
        pagerAdapter = TabPagerAdapter(myFragmentManager, fragments)
        // Keeps up to five pages on each side of the current one alive, so switching among the
        // tabs does not recreate their pages.
        viewPager?.setOffscreenPageLimit(5)
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                if (position >= 0) {
                    setCurrentPosition(position)
                }
                logTabView(position)
                // Posted after setCurrentPosition, so isHotOrPartyTab already sees the newly
                // selected tab when choosing which visibility set to send.
                if (isHotOrPartyTab()) {
                    RxBus.get().post("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY", SideBtnVisibility.forHotOrPartyTab())
                } else {
                    RxBus.get().post("PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY", SideBtnVisibility.forOtherTab())

                }

                // The area selector row is visible only on the first page; for example, moving to
                // position 1 hides it and returning to 0 shows it again.
                if (position != 0) {
                    view?.findViewById<LinearLayout>(R.id.area_ll)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(R.id.area_ll)?.visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageScrollStateChanged(arg0: Int) {}
        })

        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Reads tabTitles each time, so calling notifyDataSetChanged on the navigator picks up
            // titles rebuilt by refreshLiveTab.
            override fun getCount(): Int = tabTitles.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context).apply {
                    setMode(2)
                    yOffset = AutoSizeUtils.dp2px(context, 5F).toFloat()
                    lineHeight = AutoSizeUtils.dp2px(context, 3F).toFloat()
                    lineWidth = UIUtil.dip2px(context, 15.0).toFloat()
                    roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(Color.parseColor("#ff4e68"))
                }
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = tabTitles[index]
                val padding = UIUtil.dip2px(context, 8.0)
                simplePagerTitleView.setPadding(padding, 0, padding, 0)
                // Normal and selected colors are the same, so selecting a tab does not change its
                // title color.
                simplePagerTitleView.normalColor = Color.parseColor("#ff4e68")
                simplePagerTitleView.selectedColor = Color.parseColor("#ff4e68")
                simplePagerTitleView.setTextSize(24f)
                // Tapping a title moves the pager to that index, which then fires onPageSelected
                // above.
                simplePagerTitleView.setSingleClickListener {
                    viewPager?.setCurrentItem(index)
                }
                return simplePagerTitleView
            }
        }
        view?.findViewById<MagicIndicator>(R.id.recommend_tab)?.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        titleContainer?.let {

            // Draws the tab line drawable between neighbouring titles with 25dp divider padding;
            // refreshLiveTab applies the same settings again after rebuilding the strip.
            it.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            it.dividerPadding = UIUtil.dip2px(it.context, 25.0)
            it.dividerDrawable =
                it.resources.getDrawable(R.drawable.recommend_tab_line, activity?.theme)
        }
        // Binds the indicator to the pager so that scrolling and selecting pages move the
        // indicator.
        ViewPagerHelper.bind(view?.findViewById<MagicIndicator>(R.id.recommend_tab), viewPager)
    }

    /**
     * Compares lengths first, then each title in order ignoring case; for example [hot, ilike]
     * matches tabTitles [Hot, ILike], but [ILike, Hot] does not.
     */
    fun isSameTabList(list: ArrayList<String>): Boolean {
        if (list.size != tabTitles.size) {
            return false
        }
        for (index in tabTitles.indices) {
            val tab1 = tabTitles[index].uppercase(Locale.getDefault())
            val tab2 = list[index].uppercase(Locale.getDefault())
            if (tab1 != tab2) {
                return false
            }
        }
        return true
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    companion object {
        private const val AREA_TIP_INTERVAL_MS = 60_000L
        /**
         * Stored in the companion, so it is shared by every instance for the life of the process.
         * Starting at 0 lets the first call through; after a tip shown at time t, calls return
         * early until t + 60000 ms.
         */
        private var lastAreaTipTime: Long = 0
        /**
         * Attaches an empty argument bundle; no code here reads arguments.
         */
        fun newInstance(): RecommendTabFragment {
            val fragment = RecommendTabFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Does nothing without a context or before the throttle interval has passed. The time is
     * recorded once the activity is neither finishing nor destroyed, even if the area row is not
     * found and no popup is shown.
     */
    fun showAreaTips() {
        // 检查是否过了1分钟
        if (System.currentTimeMillis() - lastAreaTipTime < AREA_TIP_INTERVAL_MS) {
            return
        }

        context?.let { ctx ->
            // 创建气泡视图
            val tipView = TextView(ctx).apply {
                text = "Click here to choose region!"
                setTextColor(Color.parseColor("#201E1E"))
                setPadding(0, 0, 0, QMUIDisplayHelper.dp2px(ctx, 5))
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(
                    QMUIDisplayHelper.dp2px(ctx, 264),
                    QMUIDisplayHelper.dp2px(ctx, 68)
                )
                setBackgroundResource(R.drawable.icon_area_choose_bg)
            }

            val popupWindow = QMUIPopups.popup(ctx, QMUIDisplayHelper.dp2px(ctx, 250)).apply {
                preferredDirection(1)
                view(tipView)
                radius(QMUIDisplayHelper.dp2px(ctx, 30))
                dimAmount(0.6f)
                arrow(true)
                // However the popup is dismissed, PopupDismissListener turns the stored tip flag
                // off, so later first-visible checks skip the tip; NOTIFY_SHOW_AREA_TIPS can still
                // show it because this method does not read the flag.
                onDismiss(PopupDismissListener)
                animStyle(3)
            }

            // 在区域选择按钮下方显示气泡
            if (!activity!!.isFinishing && !activity!!.isDestroyed) {
                view?.findViewById<LinearLayout>(R.id.area_ll)?.let { popupWindow.show(it) }
                lastAreaTipTime = System.currentTimeMillis()
            }
        }
    }

    @Subscribe(tags = [(Tag("AREA_CHOOSE_ITEM"))], thread = EventThread.MAIN_THREAD)
    /**
     * Runs on the main thread for AREA_CHOOSE_ITEM events: puts the chosen area into the area
     * label and sends an AREA_POP task event carrying the area and page "meet".
     */
    fun areaRefresh(area: String) {
        view?.findViewById<TextView>(R.id.area_tv)?.text = area
        val properties = JSONObject()
        try {
            properties.put(LogKeys.area, area)
            properties.put(LogKeys.pageUrl, "meet")
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.AREA_POP, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The check is posted to the area row, so it runs after the current main-thread work. It then
     * shows the tip only while the stored flag, which defaults to true, has not been cleared by a
     * dismissed tip.
     */
    override fun handleFirstVisible() {
        super.handleFirstVisible()
        // 在区域选择按钮的消息队列中检查并显示提示
        view?.findViewById<LinearLayout>(R.id.area_ll)?.post {
           if( SpUtils.getInstance()
                   .getBoolean(AppConfigKeys.ApiConfig.showAreaTipsKey(),true)){
               showAreaTips()
           }
        }
    }

    /**
     * Passes this fragment's visibility to the current page as userVisibleHint, but only when that
     * page is a RecommendBaseFragment or a RecommendLiveFragment; other page types are left alone.
     */
    override fun handleVisibilityChange(isVisible: Boolean) {
        super.handleVisibilityChange(isVisible)
        Logger.log(logTag, "onFragmentVisibleChange isVisible:$isVisible")
        if (viewPager == null) return
        val currentItem = viewPager!!.currentItem
        val fragment = fragments[currentItem]
        if (fragment is RecommendBaseFragment) {
            fragment.userVisibleHint = (isVisible)
        } else if (fragment is RecommendLiveFragment) {
            fragment.userVisibleHint = (isVisible)
        }
    }

    /**
     * 处理显示区域气泡提示的通知
     */
    @Subscribe(tags = [(Tag("NOTIFY_SHOW_AREA_TIPS"))], thread = EventThread.MAIN_THREAD)
    /**
     * Shows the tip on request whatever the stored flag holds; the one-minute throttle in
     * showAreaTips still applies.
     */
    fun notifyShowAreaTips(arg: String) {
        Logger.log(logTag, "notifyShowAreaTips")
        showAreaTips()
    }

    /**
     * Styles the status bar with the tab strip as the view passed along; in the fragment lifecycle
     * this runs after onViewCreated, so the view lookup can succeed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { act ->
            StatusBarUtils.applyStatusBarStyle(
                act,
                view?.findViewById<MagicIndicator?>(R.id.recommend_tab)

            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_recommend_tab_layout, container, false)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // rootView must be set before initViews, because initViews reads rootView to find the
        // pager and build the pages; with the order reversed the pager would stay null.
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initViews()
    }

    /**
     * Matches the current title against Hot or Party, ignoring case. With tabTitles [Hot, ILike],
     * position 0 gives true and position 1 gives false; an empty list or an out-of-range position
     * gives false.
     */
    fun isHotOrPartyTab(): Boolean {
        if (!tabTitles.isNullOrEmpty() && currentPosition < tabTitles.size
        ) {
            val tab1: String = tabTitles[currentPosition].uppercase(Locale.getDefault())
            return tab1 == Tab.HOT.TAB.uppercase(Locale.getDefault()) || tab1 == Tab.PARTY.TAB
                .uppercase(Locale.getDefault())
        }
        return false
    }

    /** Whether the home tip bar hides on this tab: it shows on the Hot and Party pages only. */
    fun r0(): Boolean = !isHotOrPartyTab()

    @SuppressLint("UseCompatLoadingForDrawables")
    @Subscribe(tags = [(Tag("REFRESH_LIVE_TAB"))], thread = EventThread.MAIN_THREAD)
    /**
     * Rebuilds the tabs from an ordered list of titles. Titles unknown to Tab are filtered out
     * before the sameness check, so [Hot, Foo, ILike] compared with current [Hot, ILike] returns
     * early with no change. Otherwise each known title gets a new page in list order and keeps its
     * original spelling in tabTitles. Empty input returns before anything changes.
     */
    fun refreshLiveTab(mTabList: ArrayList<String>) {
        val tempFragments = ArrayList<Fragment>()
        var fragment: Fragment?
        if (mTabList.isNullOrEmpty()) {
            return
        }
        val knownTabs = Tab.values().map { it.TAB.uppercase(Locale.getDefault()) }
        if (isSameTabList(ArrayList(mTabList.filter { it.uppercase(Locale.getDefault()) in knownTabs }))) {
            return
        }
        // Cleared before the loop and refilled only with titles that got a page, so tabTitles and
        // tempFragments end up the same length and in the same order.
        tabTitles.clear()
        for (item in mTabList) {
            val tab = item.uppercase(Locale.getDefault())
            fragment = when (tab) {
                Tab.HOT.TAB.uppercase(Locale.getDefault()) -> {
                    HotRecommendFragment.newInstance()
                }
                Tab.LIVE.TAB.uppercase(Locale.getDefault()) -> {
                    RecommendLiveFragment.newInstance()
                }
                Tab.LIKE.TAB.uppercase(Locale.getDefault()) -> {
                    LikeRecommendFragment.newInstance()
                }
                Tab.NEW.TAB.uppercase(Locale.getDefault()) -> {
                    RecommendNewFragment.newInstance()
                }
                Tab.POPULAR.TAB.uppercase(Locale.getDefault()) -> {
                    PopularRecommendFragment.newInstance()
                }
                Tab.PARTY.TAB.uppercase(Locale.getDefault()) -> {
                    RecommendFragment.newInstance(false)
                }
                else -> {
                    // Titles that match no Tab get no page and are left out of tabTitles.
                    null
                }
            }
            if (fragment != null) {
                tempFragments.add(fragment)
                tabTitles.add(item)
            }

        }
        // Refreshes the strip from the rebuilt tabTitles first, then applies the divider settings
        // to the title container again, as setupViewPager does.
        view?.findViewById<MagicIndicator?>(R.id.recommend_tab)?.navigator
            ?.notifyDataSetChanged()
        val commonNavigator =
            view?.findViewById<MagicIndicator?>(R.id.recommend_tab)?.navigator as? CommonNavigator
        val titleContainer = commonNavigator?.titleContainer // must after setNavigator
        titleContainer?.let {
            it.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            it.dividerPadding = UIUtil.dip2px(it.context, 25.0)
            it.dividerDrawable =
                it.resources.getDrawable(R.drawable.recommend_tab_line, activity?.theme)
        }

        // The new pages are handed to the adapter after the titles are set, so the strip and the
        // adapter describe the same tabs.
        pagerAdapter?.setData(tempFragments)
    }

    @Subscribe(tags = [(Tag("SWITCH_LIVE_TAB"))], thread = EventThread.MAIN_THREAD)
    /**
     * Selects the tab whose title equals live ignoring case, with a smooth scroll. If several
     * titles match, the last one wins; with no match the page stays as it is.
     */
    fun showLiveTab(live: String) {
        var position = -1
        for (index in tabTitles.indices) {
            val tab1: String = tabTitles[index].uppercase(Locale.getDefault())
            val tab2: String = live.uppercase(Locale.getDefault())
            if (tab1 == tab2) {
                position = index
            }
        }
        if (position != -1) {
            viewPager?.setCurrentItem(position, true)
        }
    }

    /**
     * Resets the tabs to Hot then ILike, paired by index with their pages, and wires the coin,
     * rank and area row clicks. The pager part runs only when rootView is set.
     */
    override fun initViews() {
        tabTitles.clear()
        tabTitles.add(Tab.HOT.TAB)
        tabTitles.add(Tab.LIKE.TAB)
        view?.findViewById<LinearLayout>(R.id.ll_coin)?.setSingleClickListener {
            startActivity(
                Intent(
                    context,
                    AddActivity::class.java
                )
            )
        }
        view?.findViewById<LinearLayout>(R.id.ll_rank)?.setSingleClickListener {
            startActivity(Intent(context, RankActivity::class.java))
        }
        view?.findViewById<LinearLayout>(R.id.area_ll)?.setSingleClickListener {
            // Shows the dialog before the fetch starts; the observer fills it in when a non-empty
            // list arrives.
            val areaDialog = AreaListDialogFragment.newInstance()
            areaDialog.show(childFragmentManager, "areaBottomDialogFragment")

            ApiService.fetchAreaList(
                AreaListObserver(areaDialog)
            )

        }
        rootView?.let {
            viewPager = it.findViewById(R.id.viewpager)
            fragments.clear()
            fragments.add(HotRecommendFragment.newInstance())
            fragments.add(LikeRecommendFragment.newInstance())
            setupViewPager()
        }

    }

    /**
     * Known tab names. Code that matches against TAB uppercases both sides with the default
     * locale, so incoming titles may differ in case. PARTY gets the party RecommendFragment as its
     * page.
     */
    enum class Tab(val TAB: String) {
        HOT("Hot"), LIKE("ILike"), LIVE("Live"), NEW("New"), POPULAR("Popular"),
        PARTY("Party");
    }


}
