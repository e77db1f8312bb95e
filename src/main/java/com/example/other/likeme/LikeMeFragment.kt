/*
 * Displays the users who liked the current user, taken from the shared CallNotifier.getGirlList()
 * and refreshed through RxBus events. onLazyLoad runs loadContent, which builds the adapter via
 * setupList. Later updates arrive as UPDATE_LIKEME_LIST events, go through LikeMePresenter, and
 * come back as showGirls. Each change to the list's contents is followed by a VIP check that shows
 * or hides the no_vip_view overlay. The empty tip and the list are shown or hidden according to
 * the adapter's item count, and taps open the author profile, the chat screen or a pay dialog.
 */
package com.example.other.likeme

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.request.RequestOptions
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.setSingleClickListener
import com.example.config.view.BlurTransformation
import com.example.other.CallNotifier
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * Shows the users held in CallNotifier.getGirlList(), with a VIP overlay over the list when the VIP
 * check fails and there is at least one entry.
 */
class LikeMeFragment : BasePayFragment(), LikeMeView {

    /**
     * Created in onCreate. The RxBus handlers updateLikeMeList and updateLikemeListError read it,
     * and reading a lateinit property before it is assigned throws.
     */
    override lateinit var presenter: Presenter
    /**
     * Replaced with a new LinearLayoutManager each time setupList runs.
     */
    private var layoutManager: LinearLayoutManager? = null

    init {
        // The pay type starts as coinsPerVideoCall; showVipPrompt switches it to vip once the
        // overlay is shown.
        setPageName("like_me")
        setPayType("coinsPerVideoCall")
    }

    /**
     * Each call puts a fresh adapter and layout manager on the RecyclerView, filled from
     * CallNotifier.getGirlList(), so data given to an earlier adapter through setData is dropped.
     * It needs the view to exist, because requireView throws otherwise.
     */
    private fun setupList() {
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        this.layoutManager = LinearLayoutManager(list.context)
        list.layoutManager = this.layoutManager
        val adapter = LikeMeAdapter(false, object : LikeMeAdapter.Listener {
            override fun onAuthorClick(girl: Girl) {
                startAuthorDetail(girl)
            }

            override fun onEmpty() {
                this@LikeMeFragment.showEmptyState()
            }

            override fun onVipClick(girl: Girl) {
                // Without VIP (isVipActive, as for the overlay), the tap opens the pay dialog instead of the profile.
                if (CommonConfig.getInstance().isVipActive) {
                    startAuthorDetail(girl)
                } else {
                    this@LikeMeFragment.showPayDialog(
                        0,
                        0,
                        "Who Like Me (VIP limited)",
                        "Become VIP to check who like u~",
                        "",
                        "video_call",
                        "0",
                        "",
                        "",
                        "Buy more coins or vip to video call with her",
                        0
                    )
                }
            }

            override fun onChatClick(girl: Girl) {
                startChatDetail(girl)
            }
        })
        list.adapter = adapter
        adapter.setData(CallNotifier.getGirlList())
        // With nothing to show, the VIP overlay is hidden and the empty tip shown, so the overlay
        // is not left over an empty list.
        if (adapter.itemCount == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.no_vip_view).setVisibility(View.GONE)
            requireView().findViewById<ConstraintLayout>(R.id.no_data_tip).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Bundles profile extras for AuthorDetailActivity with fallbacks: a null or blank authorId
     * uses udid as the author id, and a null or blank type becomes mock. Example: authorId "" and
     * udid "u1" put "u1" under both ARG_AUTHOR_ID_KEY and ARG_AUTHOR_UDID_KEY.
     */
    private fun startAuthorDetail(girl: Girl) {
        val bundle = Bundle()
        val str = girl.authorId
        if (str == null || str.isBlank()) {
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.udid)
        } else {
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.authorId)
        }
        bundle.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, girl.udid)
        // Only the first avatar URL is passed; a null or empty avatarList gives a null string.
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, girl.avatarList?.getOrNull(0)?.url)
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, girl.nickname)
        val type = girl.type
        if (type == null || type.isBlank()) {
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, "mock")
        } else {
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, girl.type)
        }
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Bundles chat extras for ChatDetailActivity. Gender defaults to female and the avatar to an
     * empty string when missing, and the whole Girl is also passed as a Serializable.
     */
    private fun startChatDetail(girl: Girl) {
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getIdKey(), girl.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getTypeKey(), girl.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), girl.gender ?: "female")
        // For type chatGirl the udid extra carries authorId instead of udid, so both id extras
        // hold the same value.
        if ("chatGirl" == girl.type) {
            bundle.putString(ChatDetailActivity.getUdidKey(), girl.authorId)
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), girl.udid)
        }
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.getOrNull(0)?.url ?: "")
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), girl)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Called from onLazyLoad. The VIP check runs before setupList, and showVipPrompt needs an
     * adapter with items, so here it can only show the overlay if showGirls built the adapter
     * earlier. Pull-to-refresh is switched off after the list is set up.
     */
    fun loadContent() {
        if (CommonConfig.getInstance().isVipActive) {
            hideVipPrompt()
        } else {
            showVipPrompt()
        }
        setupList()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setEnabled(false)
    }

    /**
     * Acts only when the list has an adapter with at least one item, so an empty list or one with
     * no adapter never gets the overlay. It loads no_vip_bg through ImageLoader with a
     * BlurTransformation and sets the pay type to vip.
     */
    override fun showVipPrompt() {
        val list = view?.findViewById<RecyclerView>(R.id.list)
        if (list != null &&
            list.getAdapter() != null &&
            list.getAdapter()!!.itemCount > 0) {
            val constraintLayout = view?.findViewById<ConstraintLayout>(R.id.no_vip_view)
            constraintLayout?.setVisibility(View.VISIBLE)
            ImageLoader.with(App2.AppContext.getContext()).load(Integer.valueOf(R.drawable.no_vip_bg))
                .apply(RequestOptions.bitmapTransform(BlurTransformation(App2.AppContext.getContext())))
                .into(requireView().findViewById<ImageView>(R.id.no_vip_bg))
            setPayType("vip")
            val imageView = view?.findViewById<ImageView>(R.id.no_vip_bg)
            if (imageView != null) {
                // Only takes the click, nothing else happens
                imageView.setSingleClickListener { }
            }
            val constraintLayout2 = view?.findViewById<ConstraintLayout>(R.id.no_vip_view)
            if (constraintLayout2 != null) {
                constraintLayout2.setSingleClickListener { }
            }
            // The button is the only overlay element that does something. It opens the pay dialog
            // for unlock_like_me with the trailing flag set to true, unlike the dialog opened from
            // onVipClick.
            val appCompatTextView = view?.findViewById<AppCompatTextView>(R.id.no_vip_btn)
            if (appCompatTextView != null) {
                appCompatTextView.setSingleClickListener {
                    showPayDialog(
                        0, 0, "Who Like Me (VIP limited)", "Become VIP to check who like u~",
                        "", "unlock_like_me", "0", "", "", "Buy vip & chat with her for free~",
                        0, true
                    )
                }
            }
        }
    }

    /**
     * Hides only the overlay; the pay type set by showVipPrompt stays vip.
     */
    override fun hideVipPrompt() {
        val constraintLayout = view?.findViewById<ConstraintLayout>(R.id.no_vip_view)
        constraintLayout?.setVisibility(View.GONE)
    }

    /**
     * Called by the presenter after every load, success or error, to end the spinner. It does
     * nothing if the view is gone.
     */
    override fun stopRefresh() {
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false)
        }
    }

    /**
     * Called on load errors. A missing or empty adapter shows the empty tip, while a list with
     * items is left as it is.
     */
    override fun checkEmpty() {
        val list = view?.findViewById<RecyclerView>(R.id.list)
        if (list != null) {
            val adapter = list.getAdapter()
            if (adapter == null) {
                showEmptyState()
            } else if (adapter.itemCount == 0) {
                showEmptyState()
            }
        }
    }

    override fun showGirls(data: List<Girl>) {
        val list = view?.findViewById<RecyclerView>(R.id.list)
        if (list != null) {
            // Builds the adapter if data arrives before loadContent has run. setupList fills it
            // from CallNotifier.getGirlList(), and setData below then replaces that with data.
            if (list.getAdapter() == null) {
                setupList()
            }
            if (list.getAdapter() != null) {
                // Only non-empty data hides the empty tip; with empty data, visibility is left
                // unchanged here.
                if (data.isNotEmpty()) {
                    view?.findViewById<View>(R.id.no_data_tip)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.list)?.visibility = View.VISIBLE
                }
                (list.getAdapter() as LikeMeAdapter).setData(data)
                // The VIP check comes after setData because showVipPrompt reads the new item
                // count.
                if (CommonConfig.getInstance().isVipActive) {
                    hideVipPrompt()
                } else {
                    showVipPrompt()
                }
            }
        }
    }

    /**
     * Shows the empty tip and hides the list when the adapter is missing or has no items.
     * Otherwise it restores the list, so calling it after items arrive reverses an earlier empty
     * state. The adapter's onEmpty and checkEmpty both lead here.
     */
    override fun showEmptyState() {
        val list = view?.findViewById<RecyclerView>(R.id.list)
        if (list != null) {
            if (list.getAdapter() == null || list.getAdapter()!!.itemCount <= 0) {
                val noDataTip = view?.findViewById<View>(R.id.no_data_tip)
                if (noDataTip != null) {
                    noDataTip.visibility = View.VISIBLE
                }
                view?.findViewById<View>(R.id.list)?.setVisibility(View.GONE)
                val noDataTipLayout = view?.findViewById<ConstraintLayout>(R.id.no_data_tip)
                if (noDataTipLayout != null) {
                    // Only takes the click, nothing else happens
                    noDataTipLayout.setSingleClickListener { }
                }
                val matchBtn = view?.findViewById<TextView>(R.id.match_btn)
                if (matchBtn != null) {
                    // The match button posts SWITCH_PAGE with "0" on RxBus.
                    matchBtn.setSingleClickListener {
                        RxBus.get().post("SWITCH_PAGE", "0")
                    }
                }
            } else {
                view?.findViewById<View>(R.id.no_data_tip)?.visibility = View.GONE
                view?.findViewById<View>(R.id.list)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadContent()
    }

    /**
     * Triggered by a CHARGE_VIP event. It hides the overlay without reading isVipActive, and the
     * string payload is ignored.
     */
    @Subscribe(tags = [Tag("CHARGE_VIP")], thread = EventThread.MAIN_THREAD)
    fun hideNoVip(str: String) {
        hideVipPrompt()
    }

    /**
     * Each time the page becomes visible the VIP state is read again, so a purchase made elsewhere
     * removes the overlay on return.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            if (CommonConfig.getInstance().isVipActive) {
                hideVipPrompt()
            } else {
                showVipPrompt()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        presenter = LikeMePresenter(this)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_lkme, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
    }

    /**
     * Only the msg_lkme payload does anything. It refreshes an existing adapter from
     * CallNotifier.getGirlList() but never builds one, so the event does nothing before setupList
     * has run.
     */
    @Subscribe(tags = [Tag("SHOW_MSG_LIST")], thread = EventThread.MAIN_THREAD)
    fun switchTab(str: String) {
        when (str) {
            "msg_lkme" -> {
                val list = view?.findViewById<RecyclerView>(R.id.list)
                if (list != null && list.getAdapter() != null) {
                    if (!CallNotifier.getGirlList().isEmpty()) {
                        view?.findViewById<View>(R.id.no_data_tip)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.list)?.visibility = View.VISIBLE
                    }
                    (list.getAdapter() as LikeMeAdapter).setData(CallNotifier.getGirlList())
                    if (CommonConfig.getInstance().isVipActive) {
                        hideVipPrompt()
                    } else {
                        showVipPrompt()
                    }
                }
            }
        }
    }

    /**
     * Hands the batch to the presenter, which merges it into CallNotifier.getGirlList() and calls
     * back showGirls and stopRefresh.
     */
    @Subscribe(tags = [Tag("UPDATE_LIKEME_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateLikeMeList(girlList: GirlList) {
        presenter.onGirlsLoaded(girlList)
    }

    @Subscribe(tags = [Tag("UPDATE_LIKEME_LIST_ERROR")], thread = EventThread.MAIN_THREAD)
    fun updateLikemeListError(msg: String) {
        presenter.onLoadError()
    }

    @Subscribe(tags = [Tag("UPDATE_UNREAD")], thread = EventThread.MAIN_THREAD)
    fun updateUnread(str: String) {
    }

    companion object {
        /**
         * The bundle, null included, becomes the fragment's arguments as given.
         */
        fun newInstance(bundle: Bundle?): LikeMeFragment {
            val fragment = LikeMeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
