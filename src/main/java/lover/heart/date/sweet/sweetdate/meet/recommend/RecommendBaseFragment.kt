/*
 * Shows a two-column grid of Girl cards for one recommendation tab; a subclass supplies the tab
 * type, page name, layout and argument handling. A RecommendPagePresenter created in onCreate
 * loads data and calls back through the RecommendView methods. Those methods either replace the
 * adapter data (showMoreGirls) or append to it (showRecommendGirls), and they switch between the
 * list and the empty tip. onActivityCreated runs handleArguments before initRecyclerView, which
 * wires the layout manager, click routing, scroll-driven loading and pull-to-refresh. Taps lead to
 * a live room, an author page, the vertical player, a video call or the pay dialogs inherited from
 * BasePayFragment, with click and page events sent to EventLogger along the way.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.cache.IconUrlCache
import com.example.config.CommonConfig
import com.example.config.base.PayCallback
import com.example.config.base.fragment.BasePayFragment
import com.example.config.config.IntFlags
import com.example.config.config.LiveRoomSources
import com.example.config.log.umeng.log.ConnectingLogger
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.VideoCallConst
import com.example.config.model.Girl
import com.example.config.setSingleClickListener
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedGridLayoutManger
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.newplay.play.vertical.PlayVerticalActivity
import com.example.other.newplay.play.vertical.PlayVerticalFragment
import com.example.other.play.PlayVideoNewActivity
import com.example.other.profile.GirlProfile
import com.example.other.profile.ProfileListener
import com.example.other.profile.VideoCallPopup
import com.hwangjr.rxbus.RxBus
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

/**
 * Subclasses implement handleArguments, getFragmentType and getPageName. getFragmentType is called
 * while the adapter field is initialized, which happens before any subclass constructor or
 * property initializer runs, so it must return a value without depending on subclass state.
 */
abstract class RecommendBaseFragment : BasePayFragment(), RecommendView {

    /**
     * One adapter instance serves the whole fragment. initRecyclerView attaches it to
     * recommend_rv, and the span lookup and click handlers read adapter.data directly. The show
     * methods reach it through rv.adapter and cast it to RecommendAdapter.
     */
    val adapter: RecommendAdapter = RecommendAdapter(com.umeet.social.live.chat.R.layout.item_recommend_layout, null, getFragmentType())
    /**
     * Refreshed on every scroll state change; set to -1 when there is no layout manager to ask.
     */
    var firstVisiblePosition = 0
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException, so
     * visibility and scroll callbacks rely on onCreate having run.
     */
    override lateinit var presenter: RecommendCallback

    /**
     * Created only in initRecyclerView and only when recommend_rv exists; it stays null otherwise.
     */
    var layoutManager: SpeedGridLayoutManger? = null
        private set
    var lastVisiblePosition = 0
    /**
     * Holds the dy of the most recent onScrolled call. A positive value means the last movement
     * was downward, which is required before load-more fires.
     */
    var scrollDy = 0

    /**
     * Refreshes only when an attached adapter reports zero items. If the RecyclerView or its
     * adapter is missing, the left side is null, null == 0 is false, and no request is made.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible && view?.findViewById<RecyclerView>(R.id.recommend_rv)?.adapter?.itemCount == 0) {
            presenter.onRefreshStart()
        }
    }

    /**
     * The first time the tab becomes visible, a load is requested regardless of the current item
     * count.
     */
    override fun onFirstVisibleLoad() {
        super.onFirstVisibleLoad()
        presenter.onRefreshStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = RecommendPagePresenter(this, getFragmentType())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both lookups go through view?, so nothing is cleared when the fragment no longer has a view.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<RecyclerView>(R.id.recommend_rv)?.clearOnChildAttachStateChangeListeners()
        view?.findViewById<RecyclerView>(R.id.recommend_rv)?.clearOnScrollListeners()
    }

    override fun showEmpty() {
        view?.findViewById<SwipeRefreshLayout>(R.id.recommend_refresh)?.isRefreshing = true
    }

    override fun showLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.recommend_refresh)?.isRefreshing = false
    }

    /**
     * Falls back to the empty view when the list has no adapter or no items. Otherwise it leaves
     * the visibility that showMoreGirls or showRecommendGirls already set.
     */
    override fun hideLoading() {
        view?.findViewById<RecyclerView>(R.id.recommend_rv)?.let {
            val adapter = it.adapter
            if (adapter == null) {
                showEmptyView()
            } else if (adapter.itemCount == 0) {
                showEmptyView()
            }
        }
    }

    override fun showGirls(girls: ArrayList<Girl>?) {
    }

    /**
     * Replaces the list via refreshData and returns to the top. Empty data still goes to
     * refreshData, but the empty tip and list visibility are left untouched in that case.
     */
    override fun showMoreGirls(data: ArrayList<Girl>, isSuccess: Boolean?) {
        val rv = view?.findViewById<RecyclerView>(R.id.recommend_rv)
        rv?.let {
            val adapter = it.adapter
            if (adapter != null) {
                if (data.isNotEmpty()) {
                    view?.findViewById<LinearLayout>(R.id.empty_tip)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.recommend_rv)?.visibility = View.VISIBLE
                }
                (adapter as RecommendAdapter).refreshData(data)
            }
            // Runs even when no adapter is attached, so the list is always reset to the first row.
            it.scrollToPosition(0)
        }
    }

    /**
     * Appends a page without scrolling, so the user keeps their place. As in showMoreGirls,
     * visibility changes only when the page has items.
     */
    override fun showRecommendGirls(data: ArrayList<Girl>) {
        val rv = view?.findViewById<RecyclerView>(R.id.recommend_rv)
        rv?.let {
            val adapter = it.adapter
            if (adapter != null) {
                if (data.isNotEmpty()) {
                    view?.findViewById<LinearLayout>(R.id.empty_tip)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.recommend_rv)?.visibility = View.VISIBLE
                }
                (adapter as RecommendAdapter).appendData(data)
            }
        }
    }

    /**
     * An override must still provide recommend_rv, recommend_refresh, empty_tip and the other ids
     * used here. A missing id makes findViewById return null, and the steps that depend on it are
     * silently skipped.
     */
    open fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.fragment_recommend
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * handleArguments runs first so subclass state is set before the list is configured. The view
     * from onCreateView already exists at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handleArguments(arguments)
        initRecyclerView()
    }

    abstract fun handleArguments(arguments: Bundle?)

    open fun initRecyclerView() {
        // The charge tip is visible only on the POPULAR and NEW tabs, and only for users without
        // an active VIP status; every other case hides it.
        if (getFragmentType() == FragmentType.POPULAR || getFragmentType() == FragmentType.NEW) {
            if (CommonConfig.instance.isVipActive()) {
                view?.findViewById<AppCompatTextView>(R.id.tv_charge_tip)?.visibility = View.GONE
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_charge_tip)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tv_charge_tip)?.visibility = View.GONE
        }
        // Tapping the tip opens the unlock dialog for the first card in the list; nothing happens
        // when the list is empty.
        view?.findViewById<AppCompatTextView>(R.id.tv_charge_tip)?.setSingleClickListener {
            val list = adapter.data
            if (list.isNotEmpty()) {
                val girl = list.first() as Girl
                showUnlockDialog(girl)
            }
        }
        val rv = view?.findViewById<RecyclerView>(R.id.recommend_rv)
        rv?.let {
            // The span count of 2 matches the sizes returned by getSpanSize below.
            layoutManager = SpeedGridLayoutManger(context, 2, 1, false)
            // Banners span the full row, normal cards take one column
            layoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // For example, data [banner, a, b] puts the banner alone on the first row,
                    // with a and b sharing the second row.
                    return if ((adapter.data[position] as Girl).isBanner) 2 else 1
                }
            })
            it.layoutManager = layoutManager
            // The delegate maps each item type to its card layout, so banners and normal cards
            // inflate different views.
            adapter.setMultiTypeDelegate(createItemTypeDelegate())
            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A banner tap only posts OPEN_PARTY_ACTIVITY on RxBus. It returns early, so
                    // banner taps are never reported.
                    val girl = adapter.data[position] as Girl
                    if (girl.isBanner) {
                        RxBus.get().post("OPEN_PARTY_ACTIVITY", "")
                        return
                    }
                    // A live girl opens her live room, provided the fragment is still attached to
                    // a context; anyone else goes to openGirlDetail with the tapped position.
                    if (girl.living) {
                        context?.let {
                            LiveRoomRouter.openLiveRoom(girl, it, LiveRoomSources.fromRecommend)
                        }
                    } else {
                        openGirlDetail(girl, position)
                    }
                    // Only the HOT tab sends the author-card event. authorId is used when present,
                    // with udid as the fallback when it is blank.
                    if (getFragmentType() == FragmentType.HOT) {
                        val extId = if (girl.authorId.isNullOrBlank()) girl.udid else girl.authorId
                        reportAuthorCard(extId, "hot")
                    }
                }
            })
            adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Rejects -1 (no position) and any index past the current data, since a child
                    // click can arrive after the list has changed.
                    if (position != -1 && position < adapter.data.size) {
                        val girl = adapter.data[position] as Girl
                        when (view.id) {
                            // Tapping either the background or the lock image offers the unlock
                            // dialog.
                            com.umeet.social.live.chat.R.id.iv_recommend_bg,
                            com.umeet.social.live.chat.R.id.iv_recommend_lock -> showUnlockDialog(girl)
                            com.umeet.social.live.chat.R.id.to_message -> {
                                // When the quota check and the coin check both pass, a popup is
                                // shown first. Both of its callbacks log to ConnectingLogger, and
                                // only onHide starts the call. Otherwise the call starts right
                                // away.
                                if (CommonConfig.instance.isWithinQuota && CommonConfig.instance.canAfford("coinsPerVideoCall")) {
                                    val girlProfile = GirlProfile()
                                    girlProfile.bindGirl(girl)
                                    val coinsPopupHelper = activity?.let { activity ->
                                        VideoCallPopup.createPopup(activity, girlProfile, object : ProfileListener {
                                            override fun onShow() {
                                                ConnectingLogger.logCancelConnecting(girl.authorId, VideoCallConst.name)
                                            }

                                            override fun onHide() {
                                                startVideoCallActivity(girl)
                                                ConnectingLogger.logGotItConnecting(girl.authorId, VideoCallConst.name)
                                            }
                                        })
                                    }
                                    // When the fragment has no activity, no popup is created and
                                    // no call is started.
                                    coinsPopupHelper?.showAtLocation(getRootLayout(), Gravity.CENTER, 0, 0)
                                } else {
                                    startVideoCallActivity(girl)
                                }
                            }
                        }
                    }
                }
            })
            it.adapter = adapter
            // Adds 3dp of spacing in one direction and none in the other, converted with
            // AutoSizeUtils against the application context.
            it.addItemDecoration(SpaceItemDecoration(AutoSizeUtils.dp2px(App.instance, 3.0f), AutoSizeUtils.dp2px(App.instance, 0.0f)))
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Positions are read only when the scroll state changes, not on every scrolled
                    // pixel.
                    val intValue = layoutManager?.findFirstVisibleItemPosition()
                    intValue?.let {
                        // The back-to-top button appears once the first visible index is 3 or
                        // higher, and its click listener is set again on each state change.
                        // Tapping it smoothly scrolls to position 0.
                        if (it > 2) {
                            val backTop = view?.findViewById<ImageView>(R.id.back_top)
                            backTop?.visibility = View.VISIBLE
                            backTop?.setSingleClickListener {
                                layoutManager?.smoothScrollToPosition(view?.findViewById<RecyclerView>(R.id.recommend_rv), null, 0)
                            }
                        } else {
                            view?.findViewById<ImageView>(R.id.back_top)?.visibility = View.GONE
                        }
                    }
                    // Stored positions become -1 when the layout manager is absent; otherwise they
                    // track the latest visible range.
                    if (intValue == null || intValue.toInt() != firstVisiblePosition) {
                        firstVisiblePosition = intValue?.toInt() ?: -1
                    }
                    val intValue2 = layoutManager?.findLastVisibleItemPosition()
                    if (intValue2 == null || intValue2.toInt() != lastVisiblePosition) {
                        lastVisiblePosition = intValue2?.toInt() ?: -1
                    }
                    // Load more when scrolling down close to the end of the list
                    if (intValue2!!.toInt() + 5 >= presenter.getPageIndex() && presenter.getPageIndex() > 4 && scrollDy > 0) {
                        presenter.onRefreshStart()
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }

                // Records only the latest delta; a 0 or negative dy blocks the load-more check
                // above.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollDy = dy
                }
            })
        }
        val refresh = view?.findViewById<SwipeRefreshLayout>(R.id.recommend_refresh)
        // Pull-to-refresh calls presenter.onRefreshEnd, the same call the empty-view taps make,
        // and also posts NOTIFY_SHOW_AREA_TIPS on RxBus.
        refresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.onRefreshEnd()
                RxBus.get().post("NOTIFY_SHOW_AREA_TIPS", "")
            }
        })
    }

    /**
     * Open so that subclasses can register more item types. Every type the adapter reports must be
     * registered here with a layout.
     */
    open fun createItemTypeDelegate(): RecommendGirlAdapter {
        val multiTypeDelegate = RecommendGirlAdapter()
        multiTypeDelegate.addItemType(IntFlags.ITEM_TYPE_NORMAL, com.umeet.social.live.chat.R.layout.item_recommend_layout)
        multiTypeDelegate.addItemType(IntFlags.ITEM_TYPE_BANNER, com.umeet.social.live.chat.R.layout.item_recommend_banner_layout)
        return multiTypeDelegate
    }

    /**
     * Any exception while building or sending the event is printed, and that event is dropped; the
     * caller carries on either way.
     */
    fun reportAuthorCard(authorId: String, tabName: String) {
        val json = JSONObject()
        try {
            json.put(LogKeys.clickElement, "CARD")
            json.put(LogKeys.cardType, "author_card")
            json.put(LogKeys.authorIdStr, authorId)
            json.put(LogKeys.pageUrl, "meet")
            json.put(LogKeys.pageUrlParameter, tabName)
            EventLogger.instance.trackClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Two routes exist. If the author-detail flag is set, it opens AuthorDetailActivity and
     * returns without logging. Otherwise it logs a page-show event and a click event, then opens
     * the vertical player.
     */
    fun openGirlDetail(girl: Girl, girlPosition: Int) {
        val jsonObject: JSONObject
        if (CommonConfig.instance.isShowAuthorDetail()) {
            val cutId = Bundle()
            // The author id falls back to udid when authorId is blank, and the author type
            // defaults to "mock" when type is blank. The avatar is the first avatar URL, or null
            // when the list is missing or empty.
            if (girl.authorId.isNullOrBlank()) {
                cutId.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.udid)
            } else {
                cutId.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.authorId)
            }
            cutId.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, girl.udid)
            cutId.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, girl.avatarList?.getOrNull(0)?.url)
            cutId.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, girl.nickname)
            if (girl.type.isNullOrBlank()) {
                cutId.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, "mock")
            } else {
                cutId.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, girl.type)
            }
            startActivity(Intent(getContext(), AuthorDetailActivity::class.java).putExtras(cutId))
            return
        }
        // Each event has its own try block, so a failure in one still lets the other event and the
        // navigation go ahead.
        try {
            jsonObject = JSONObject()
            if (girl.authorId.isNullOrBlank()) {
                jsonObject.put("author_id_str", girl.udid)
            } else {
                jsonObject.put("author_id_str", girl.authorId)
            }
            jsonObject.put("page_url", getPageName() + "_video_play")
            EventLogger.instance.trackPageShow(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val jsonObject2 = JSONObject()
        try {
            jsonObject2.put(LogKeys.clickName, girl.nickname)
            jsonObject2.put(LogKeys.clickElement, "CARD")
            jsonObject2.put(LogKeys.clickAction, "REIDIRECT")
            if (girl.authorId.isNullOrBlank()) {
                jsonObject2.put("author_id_str", girl.udid)
            } else {
                jsonObject2.put("author_id_str", girl.authorId)
            }
            jsonObject2.put("page_url_parameter", "title=" + getPageName())
            jsonObject2.put("page_url", "Meet")
            EventLogger.instance.trackClick(jsonObject2)
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        var bundle = Bundle()
        // Passes the whole list plus the tapped index so the player can page through neighbouring
        // cards. adapter.girls must actually be an ArrayList at runtime, or the cast throws
        // ClassCastException.
        bundle.putSerializable(PlayVerticalFragment.KEY_GIRL_LIST, adapter.girls as ArrayList<Girl>)
        bundle.putSerializable(PlayVerticalFragment.KEY_GIRL, girl)
        bundle.putInt(PlayVerticalFragment.KEY_POSITION, girlPosition)
        startActivity(Intent(context, PlayVerticalActivity::class.java).putExtras(bundle))
    }

    /**
     * Shows the empty tip in place of the list and installs retry handlers. The text is set for
     * all four FragmentType values.
     */
    open fun showEmptyView() {
        view?.findViewById<LinearLayout>(R.id.empty_tip)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.no_data_tip)?.let { textView ->
            when (getFragmentType()) {
                FragmentType.HOT,
                FragmentType.LIKE,
                FragmentType.NEW,
                FragmentType.POPULAR -> textView.text = "Heartbear girl list is empty"
            }
        }
        view?.findViewById<RecyclerView>(R.id.recommend_rv)?.visibility = View.GONE
        // A tap anywhere on the empty tip retries through presenter.onRefreshEnd.
        view?.findViewById<LinearLayout>(R.id.empty_tip)?.setSingleClickListener {
            presenter.onRefreshEnd()
        }
        // Compares getPageName with the PageType strings. "recommend" retries, "like" posts
        // SWITCH_PAGE with "0", and any other page name makes the button do nothing.
        view?.findViewById<TextView>(R.id.refresh_btn)?.setSingleClickListener {
            val pageName = getPageName()
            if (pageName == PageType.HOT.PAGE) {
                presenter.onRefreshEnd()
            } else if (pageName == PageType.LIKE.PAGE) {
                RxBus.get().post("SWITCH_PAGE", "0")
            }
        }
    }

    abstract fun getFragmentType(): FragmentType

    abstract override fun getPageName(): String

    /**
     * Passes getPaySource(), 6 and the callback to showPayTip. The two choices open showPayDialog
     * with the same texts and differ only in the first argument, 0 for the first choice and 1 for
     * the second. The icon comes from IconUrlCache, with "-1" passed when the avatar is null.
     */
    fun showUnlockDialog(girl: Girl) {
        val integer: Int = 6
        val callback = object : PayCallback {
            override fun onSecondChoice() {
                super.onSecondChoice()
                this@RecommendBaseFragment.showPayDialog(1, 0, "Unlock All", "", "Unlock All", "UnLock beautiful girls now~", girl.authorId, IconUrlCache.instance.resolveIconUrl(girl.authorId, girl.avatar ?: "-1"), "", "UnLock beautiful girls now~", 0)
            }

            override fun onFirstChoice() {
                super.onFirstChoice()
                this@RecommendBaseFragment.showPayDialog(0, 0, "Unlock All", "", "Unlock All", "UnLock beautiful girls now~", girl.authorId, IconUrlCache.instance.resolveIconUrl(girl.authorId, girl.avatar ?: "-1"), "", "UnLock beautiful girls now~", 0)
            }
        }
        this.showPayTip(getPaySource(), integer, callback, 1)
    }

    /**
     * The type decides the adapter mode, whether the charge tip is shown, whether HOT author-card
     * events are sent, and the empty-list text.
     */
    enum class FragmentType {
        HOT, LIKE, NEW, POPULAR
    }

    /**
     * PAGE holds the string that showEmptyView compares against getPageName.
     */
    enum class PageType(val PAGE: String) {
        HOT("recommend"),
        LIKE("like"),
        NEW("new"),
        POPULAR("popular")
    }

    /**
     * Does nothing without a context. The click event always uses udid. The extras use a fallback
     * in each direction: AUTHOR_ID_STR prefers authorId, AUTHOR_UDID prefers udid, and each uses
     * the other when its own value is blank. The author type defaults to "mock".
     */
    private fun startVideoCallActivity(girl: Girl) {
        if (context == null) {
            return
        }
        try {
            val json = JSONObject()
            json.put(LogKeys.clickName, "video_call")
            json.put(LogKeys.clickElement, "BUTTON")
            json.put(LogKeys.clickAction, "REDIRECT")
            json.put("page_url_parameter", "title=" + getPageName())
            json.put("page_url", "show")
            json.put("author_id_str", girl.udid)
            EventLogger.instance.trackClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var intent = Intent(getContext(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "play_vertical")
        intent.putExtra(PlayVideoNewActivity.activityTag, true)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
        if (girl.type.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
        } else {
            intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, girl.type)
        }
        if (girl.authorId.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.authorId)
        }
        if (girl.udid.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, girl.authorId)
        } else {
            intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, girl.udid)
        }
        intent.putExtra(PlayVideoNewActivity.PAGE_URL, getPageName() + "_page")
        startActivity(intent)
    }
}
