/*
 * Shows the chat list in a view-pager page and keeps it in sync with events. Data arrives from the
 * presenter, which loads on resume and on swipe-to-refresh, and from RxBus subscriptions on the
 * main thread; both routes feed the ChatListAdapter installed by initViews, and the list or the
 * empty tip is then shown by the adapter's item count. Tapping a row either posts an event to the
 * live room or starts ChatDetailActivity with the row's user fields in a bundle. A native banner
 * ad is bound into a container once a stored ad count passes a configured threshold, and its view
 * references are released in onDestroyView.
 */
package com.example.other.chatlist

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.ToastUtil
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.config.AppConfigKeys
import com.example.config.config.PageSourceKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.ChatItem
import com.example.config.model.MsgList
import com.example.config.setSingleClickListener
import com.example.config.view.BlurTransformation
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import java.text.SimpleDateFormat

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

//----消息列表----
class ChatListFragment : BaseViewPagerFragment(), ChatListView {
    /**
     * Created in onCreate with this fragment passed in as its view, so onResume and the refresh
     * listener can call load on it.
     */
    override lateinit var presenter: ChatListPresenter
    /**
     * Read from the "EntranceType" argument; when it equals PageSourceKeys.roomLive the like-me
     * entry is hidden and row taps are posted to the live room instead of opening
     * ChatDetailActivity.
     */
    private var entranceType: String? = null
    private var adView: View? = null
    private var adContainer: NativeAdLayout? = null
    private var adChoicesContainer: LinearLayout? = null
    private var mediaView: MediaView? = null
    /**
     * The ad last passed to registerViewForInteraction, kept so onDestroyView can unregister it
     * before the views go away.
     */
    private var boundAd: NativeAd? = null
    /**
     * Each of these getters runs findViewById on every access, so nothing is cached; the nullable
     * ones yield null once the view is destroyed, while the ones built on requireView throw
     * IllegalStateException if read without a view.
     */
    private val list: RecyclerView? get() = view?.findViewById(R.id.list)
    private val swipe: SwipeRefreshLayout? get() = view?.findViewById(R.id.swipe)
    private val to_like_me: View get() = requireView().findViewById(R.id.to_like_me)
    private val icon: ImageView get() = requireView().findViewById(R.id.icon)
    private val coins: View get() = requireView().findViewById(R.id.coins)
    private val coin_num: TextView? get() = view?.findViewById(R.id.coin_num)
    private val empty_tip: View? get() = view?.findViewById(R.id.empty_tip)
    private val match_btn: View? get() = view?.findViewById(R.id.match_btn)
    private val native_banner_ad_container: NativeAdLayout? get() = view?.findViewById(R.id.native_banner_ad_container)

    init {
        pageName = "chat_list"
        SimpleDateFormat("MM-dd")
        SimpleDateFormat("HH:mm")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ChatListPresenterImpl(this)
        arguments?.let {
            it.getInt(ARG_COLUMN_COUNT)
            // Filled by newInstance; stays null when the fragment was built without arguments, and
            // null is treated as the normal, non-live-room entrance.
            entranceType = it.getString("EntranceType")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_list_layout, container, false)
    }

    @Subscribe(tags = [Tag("SHOW_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun switchTab(i: String) {

    }

    @Subscribe(tags = [Tag("REFRESH_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun refreshMsg(i: String) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Compares the result code with the 4939 that openChatDetail passes as the request code;
        // any other result is ignored.
        if(resultCode == 4939){
            onChatDetailResult()
        }
    }

    private fun onChatDetailResult() {
    }

    @Subscribe(tags = [Tag("LOAD_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun loadMsg(i: String) {
    }

    /**
     * Lets other components force the empty-state check; the tip only appears if the adapter
     * currently holds no rows.
     */
    @Subscribe(
        tags = [Tag("CHAT_LIST_SHOW_NO_DATA")],
        thread = EventThread.MAIN_THREAD
    )
    fun showNoDataRx(s: String) {
        showEmptyState()
    }

    @Subscribe(
        tags = [Tag("CHAT_LIST_UPDATE_MSG_LIST")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Sends a whole replacement list through the same path the presenter uses, including the
     * empty-list handling in updateMsgList.
     */
    fun updateMsgListRx(itemList: ArrayList<MsgList.ItemList>) {
        Logger.log("ChatListFragment", "updateMsgListRx MsgList.ItemList")
        updateMsgList(itemList)
    }


    /**
     * Both updateItem overloads share this tag and differ only in parameter type; this one updates
     * the matching row and then recomputes unread counts.
     */
    @Subscribe(
        tags = [Tag("UPDATE_MSG_LIST_ITEM")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateItem(updateItem: MsgList.ItemList) {
        Logger.log("ChatListFragment", "MsgList.ItemList")
        updateMsgItem(updateItem)
        updateUnread("")
    }

    @Subscribe(
        tags = [Tag("UPDATE_MSG_LIST_ITEM")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateItem(i: ChatItem) {
        Logger.log("ChatListFragment", "ChatItem")
        var adapter = list?.adapter
        if (adapter != null) {
            // The cast holds because initViews is the only place that sets this adapter.
            val a = adapter as ChatListAdapter
            a.updateChatItem(i)
        }
        // Exceptions from the scroll are swallowed so a failed scroll does not abort the event
        // handler.
        try {
            list?.smoothScrollToPosition(0)
        } catch (e: Throwable) {

        }
    }


    @Subscribe(
        tags = [Tag("UPDATE_MSG_LIST_ITEM_FROM_COMMON")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateMsgItemFromCommon(item: MsgList.ItemList) {
        Logger.log("ChatListFragment", "updateMsgItemFromCommon MsgList.ItemList")
        updateMsgItem(item)
        updateUnread("")
    }

    /**
     * Asks the adapter to recompute its unread badges; the string payload is ignored, which is why
     * the item-update handlers call this directly with an empty string.
     */
    @Subscribe(
        tags = [Tag("UPDATE_UNREAD_MSG_COUNT")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateUnread(s: String) {
        var adapter = list?.adapter
        if (adapter != null) {
            val a = adapter as ChatListAdapter
            a.refreshUnread()
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            // The ad is bound only while the container is still GONE and the stored ad count plus
            // one exceeds the threshold: with a threshold of 3, a stored count of 2 gives 3 > 3
            // and skips, and a count of 3 gives 4 > 3 and binds. Because bindNativeAd makes the
            // container visible, later visibility changes do not bind again while it stays shown.
            if (native_banner_ad_container != null && native_banner_ad_container?.visibility == View.GONE
                && SpUtils.getInstances().getInt(AppConfigKeys.adCountKey, 0) + 1 > CommonConfig.getInstance().getChatAdThreshold()
            ) {
                showAdIfAvailable()
            }
        }
    }

    /**
     * Logs a card click, then routes the row either to the live room or to ChatDetailActivity; a
     * failure while building the log JSON is printed and does not stop the navigation.
     */
    private fun openChatDetail(openList: MsgList.ItemList) {
        val json = JSONObject()
        try {
            json.put(LogKeys.clickElement, "CARD")
            json.put(LogKeys.clickAction, "REDIRECT")
            json.put("page_url", "Message")
            json.put("card_type", "chat_card")
            json.put("author_id_str", openList.user?.id)

            EventLogger.instance.trackClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Inside a live room the row is handed to whoever handles OPEN_LIVE_ROOM_DETAIL_CHAT, and
        // no activity is started.
        if (entranceType == PageSourceKeys.roomLive) {
            RxBus.get().post("OPEN_LIVE_ROOM_DETAIL_CHAT", openList)
        } else {
            val intent = Intent(context, ChatDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString(ChatDetailActivity.getIdKey(), openList.user?.id)
            bundle.putString(ChatDetailActivity.getNicknameKey(), openList.user?.nickname)
            // The first entry of avatarList wins when the list is non-empty; otherwise the single
            // avatar field is used, and either one falls back to an empty string when null.
            val aList = openList.user?.avatarList
            if (aList != null && openList.user?.avatarList!!.size > 0) {
                bundle.putString(ChatDetailActivity.getAvatarKey(), openList.user?.avatarList?.firstOrNull()?.url ?: "")
            } else {
                bundle.putString(ChatDetailActivity.getAvatarKey(), openList.user?.avatar ?: "")
            }
            bundle.putString(ChatDetailActivity.getLocaleKey(), openList.user?.locale)
            // A missing user or age is sent as 23.
            bundle.putInt(ChatDetailActivity.getAgeKey(), openList.user?.age ?: 23)
            bundle.putString(ChatDetailActivity.getDescriptionKey(), openList.user?.description)
            bundle.putString(ChatDetailActivity.getSourceKey(), "wwssw")
            bundle.putInt(ChatDetailActivity.getChatIdKey(), openList.chatId)
            bundle.putString(ChatDetailActivity.getTypeKey(), openList.user?.type)
            bundle.putString(ChatDetailActivity.getGenderKey(), openList.user?.gender)
            // For users of type "chatGirl" the udid extra carries the user id; for every other
            // type it carries the user's udid field.
            if (openList.user?.type == "chatGirl") {
                bundle.putString(ChatDetailActivity.getUdidKey(), openList.user?.id)
            } else {
                bundle.putString(ChatDetailActivity.getUdidKey(), openList.user?.udid)
            }
            // The flag is only put when isvAccount() returns non-null, so otherwise the bundle has
            // no such key at all.
            openList.user?.isvAccount()?.let { bundle.putBoolean(ChatDetailActivity.getIsvAccountKey(), it) }

            intent.putExtras(bundle)
            // Started for a result so onActivityResult can react when the detail screen finishes
            // with code 4939.
            startActivityForResult(intent, 4939)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun onResume() {
        super.onResume()
        // The coin counter is refreshed from quotaUsed on every resume, and the list is reloaded
        // from page 0 each time the fragment comes back.
        coin_num?.text = "${CommonConfig.getInstance().quotaUsed}"
        presenter.load(0)
    }

    override fun onDestroyView() {
        // Unregistering first detaches the ad's click tracking from views that are about to be
        // destroyed; clearing the fields then stops the fragment from holding those views past the
        // view's lifetime.
        boundAd?.unregisterView()
        boundAd = null
        adView = null
        adContainer = null
        adChoicesContainer = null
        mediaView = null
        super.onDestroyView()
    }

    private fun initViews(view: View) {
        // Runs from onViewCreated, so entranceType has already been read in onCreate.
        if (entranceType != null) {
            val type = entranceType
            if (type != null && type == PageSourceKeys.roomLive) {
                to_like_me?.visibility = View.GONE
            }
        }
        // Posts SHOW_MSG_LIST_IN_MSG rather than navigating directly; the "ss" payload carries no
        // data.
        to_like_me.setSingleClickListener {
            ToastUtil.showIfDebug("click like me")
            RxBus.get().post("SHOW_MSG_LIST_IN_MSG", "ss")
        }

        ImageLoader.with(App2.AppContext.getContext())
            .load(R.drawable.show_blur)
            .transform(
                BlurTransformation(
                    App2.AppContext.getContext(),
                    2,
                    Color.parseColor("#FF3664")
                )
            )
            .into(icon)
        // A pull reloads page 0, the same request onResume makes; the spinner is later cleared by
        // updateMsgList, updateMsgItem, stopRefresh or REFRESHING_CANCEL.
        swipe?.setOnRefreshListener {
            presenter.load(0)
        }
        list?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Row clicks go through this listener to openChatDetail, which reads entranceType at click
        // time.
        list?.adapter = ChatListAdapter(object : ChatListAdapter.ItemClickListener {
            override fun onItemClick(item: MsgList.ItemList) {
                openChatDetail(item)
            }
        })

        // Opens AddActivity first and logs the click afterwards; a logging failure is printed and
        // does not undo the navigation.
        coins.setSingleClickListener {
            startActivity(Intent(context, AddActivity::class.java))

            try {
                val json = JSONObject()
                json.put(LogKeys.clickElement, "ICON")
                json.put(LogKeys.clickName, "coins")
                json.put(LogKeys.clickAction, "POP_UP")
                json.put("page_url", "Message")
                EventLogger.instance.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        private const val ARG_COLUMN_COUNT = "column-count"

        /**
         * Stores both values as arguments so they survive recreation; onCreate reads the entrance
         * type back under the same "EntranceType" key.
         */
        fun newInstance(columnCount: Int, entranceType: String?): ChatListFragment {
            val fragment = ChatListFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            args.putString("EntranceType", entranceType)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Returns early when detached; otherwise the work is posted to the activity's UI thread, where
     * it stops the spinner, applies the single-row update, toggles list versus empty tip by item
     * count and scrolls to the top.
     */
    fun updateMsgItem(item: MsgList.ItemList) {
        Logger.log("ChatListFragment", "updateMsgItem MsgList.ItemList")
        if (activity == null) return
        activity?.runOnUiThread(Runnable {
            swipe?.isRefreshing = false
            var adapter = list?.adapter
            if (adapter != null) {
                val a = adapter as ChatListAdapter
                a.updateMsgItem(item)
                if (a.itemCount == 0) {
                    showEmptyState()
                } else {
                    empty_tip?.visibility = View.GONE
                    swipe?.visibility = View.VISIBLE
                }
            }
            try {
                list?.smoothScrollToPosition(0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        })
    }

    /**
     * An empty incoming list never reaches the adapter: the old rows stay, and showEmptyState only
     * shows the tip when the adapter already has zero rows. For example, if 5 rows are shown and
     * the presenter returns none, the screen keeps those 5 rows and only the spinner stops.
     */
    override fun updateMsgList(itemList: List<MsgList.ItemList>) {
        Logger.log("ChatListFragment", "updateMsgList MsgList.ItemList")
        if (activity == null) return
        activity?.runOnUiThread(Runnable {
            swipe?.isRefreshing = false
            if (itemList.isNotEmpty()) {
                var adapter = list?.adapter
                if (adapter != null) {
                    val a = adapter as ChatListAdapter
                    a.setMsgList(itemList)
                    // The count is read after setMsgList, so the toggle reflects the adapter's own
                    // contents rather than the size of itemList.
                    if (a.itemCount == 0) {
                        showEmptyState()
                    } else {
                        empty_tip?.visibility = View.GONE
                        swipe?.visibility = View.VISIBLE
                    }
                }
            } else {
                showEmptyState()
            }
        })
    }

    /**
     * Only stops the spinner; list and empty-tip visibility are left as they are.
     */
    override fun stopRefresh() {
        swipe?.isRefreshing = false
    }

    /**
     * Posted to the UI thread like the update methods, so it can be called from presenter or event
     * code alike; it does nothing while the adapter still has rows.
     */
    override fun showEmptyState() {
        if (activity == null) return
        activity?.runOnUiThread(Runnable {
            var adapter = list?.adapter
            if (adapter != null) {
                val a = adapter as ChatListAdapter
                // When empty, the list is hidden, the tip becomes clickable and routes to
                // onChatDetailResult, the same hook used after the detail screen returns, and the
                // match button posts SWITCH_PAGE with "0".
                if (a.itemCount == 0) {
                    empty_tip?.visibility = View.VISIBLE
                    empty_tip?.let {
                        it.setSingleClickListener {
                            onChatDetailResult()
                        }
                    }
                    swipe?.visibility = View.GONE

                    match_btn?.let {
                        it.setSingleClickListener {
                            RxBus.get().post("SWITCH_PAGE", "0")
                        }
                    }
                }
            }
        })
    }

    /**
     * Stops the spinner and then runs the empty-state check, so a cancelled refresh on an empty
     * list shows the tip.
     */
    @Subscribe(tags = [Tag("REFRESHING_CANCEL")], thread = EventThread.MAIN_THREAD)
    fun cancelRefreshAnimate(i: String) {
        swipe?.isRefreshing = false
        showEmptyState()
    }

    @Subscribe(
        tags = [Tag("MATCH_VISIBLE_CHANGE")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Applies the same ad gate as onFragmentVisibleChange, but only when the action string is
     * "Message".
     */
    fun onMatchVisibleChange(action: String) {
        if ("Message" == action) {
            if (native_banner_ad_container != null && native_banner_ad_container?.visibility == View.GONE
                && SpUtils.getInstances().getInt(AppConfigKeys.adCountKey, 0) + 1 > CommonConfig.getInstance().getChatAdThreshold()
            ) {
                showAdIfAvailable()
            }
        }
    }

    /**
     * Makes native_banner_ad_container visible, inflates fb_ad_banner into it, fills the choices
     * slot with an AdOptionsView and copies the ad's text fields in; nothing happens without a
     * container, an ad or a context.
     */
    private fun bindNativeAd(nativeAd: NativeAd?) {
        adContainer = native_banner_ad_container
        if (adContainer != null && nativeAd != null && context != null) {
            // Clears any earlier interaction registration of this ad before it is registered
            // against the newly inflated views.
            nativeAd.unregisterView()

            // Add the Ad view into the ad container.
            adContainer!!.visibility = View.VISIBLE
            adContainer!!.backgroundColor = Color.parseColor("#00282828")
            adView = LayoutInflater.from(requireContext()).inflate(R.layout.fb_ad_banner, adContainer, false)
            adContainer!!.addView(adView)
            adChoicesContainer = adView!!.findViewById(R.id.ad_choices_container)
            if (adChoicesContainer != null) {
                // The choices slot is emptied first so only one AdOptionsView sits at index 0.
                adChoicesContainer?.removeAllViews();
                val adOptionsView = AdOptionsView(requireContext(), nativeAd, adContainer);
                adChoicesContainer?.addView(adOptionsView, 0);
            }
            val nativeAdIconView = adView!!.findViewById<MediaView>(R.id.native_ad_icon)
            val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
            val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)
            val nativeAdSocialContext = adView!!.findViewById<TextView>(R.id.native_ad_social_context)
            val nativeAdCallToAction = adView!!.findViewById<Button>(R.id.native_ad_call_to_action)
            mediaView = adView!!.findViewById(R.id.native_ad_media)

            // Set the Text.
            nativeAdSocialContext.text = nativeAd.adSocialContext
            nativeAdCallToAction.text = nativeAd.adCallToAction
            // The call-to-action button keeps its layout space when hidden, since INVISIBLE is
            // used rather than GONE.
            nativeAdCallToAction.visibility =
                if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdTitle.text = nativeAd.advertiserName
            nativeAdBody.text = nativeAd.adBodyText

            // Create a list of clickable views; each config character adds a group, 'a' adds all and stops
            val clickableViews = ArrayList<View>()
            // Characters other than i, a, t and b are ignored, and an empty setting leaves the
            // list empty. For "ib" the icon and then the button are added; for "ta" title and body
            // are added, then all five views, so title and body appear twice; anything after the
            // first 'a' is never read.
            for (ch in CommonConfig.getInstance().getNativeAdClickArea()) {
                when(ch) {
                    'i' -> run {
                        clickableViews.add(nativeAdIconView)
                    }
                    'a' -> run {
                        clickableViews.add(nativeAdCallToAction)
                        clickableViews.add(nativeAdTitle)
                        clickableViews.add(nativeAdIconView)
                        clickableViews.add(nativeAdBody)
                        mediaView?.let { clickableViews.add(it) }
                    }
                    't' -> run {
                        clickableViews.add(nativeAdTitle)
                        clickableViews.add(nativeAdBody)
                    }
                    'b' -> run {
                        clickableViews.add(nativeAdCallToAction)
                    }
                }
                if (ch == 'a') break
            }

            // Register the clickable views for interaction.
            nativeAd.registerViewForInteraction(
                adContainer, nativeAdIconView, clickableViews)
            // Remembered so onDestroyView can unregister it.
            boundAd = nativeAd
        }
    }

    private fun showAdIfAvailable() {
        val sw = CommonConfig.getInstance().getFbAdSwitch()
        // Requires both the switch object and its adsManager; if nextFbAd returns null nothing is
        // bound and the container stays GONE, so the gate is tried again on the next visibility
        // change.
        if (sw != null && sw.adsManager != null) {
            val ad = CommonConfig.getInstance().nextFbAd()
            if (ad != null) {
                bindNativeAd(ad)
            }
        }
    }

}
