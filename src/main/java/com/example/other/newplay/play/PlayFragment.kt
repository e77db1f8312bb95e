/*
 * Shows one author's videos as a horizontal, one-page-at-a-time pager and handles unlocking her
 * content. onCreate reads the launch Bundle into fields, and onViewCreated then builds the list
 * with PlayNewAdapter, a snap helper and a scroll listener. Unlocking goes through unlockAuthor: a
 * server request, then a user-state refresh, an adapter unlock and an "UNLOCK_GIRL" RxBus event.
 * onVisible and video taps either unlock at once for an active VIP or mark the pay origin
 * "unlockAuthor" and show a pay dialog, and handleNextAction finishes the unlock after payment.
 * The shared GSYVideoManager player follows the fragment's pause, resume and destroy.
 */
package com.example.other.newplay.play

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.example.cache.IconUrlCache
import com.example.config.CommonConfig
import com.example.config.setSingleClickListener
import com.example.config.StatusBarUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.base.PayCallback
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.ReportDialog
import com.example.config.model.CommonResponse
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.ApiService
import com.example.config.view.SpeedLinearLayoutManger
import com.example.other.R
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Pay dialogs, the pay-origin value, the page name, the pay context, onVisible and
 * handleNextAction all come from BasePayFragment; this class only fills in the unlock-specific
 * parts.
 */
class PlayFragment : BasePayFragment()  {

    // 用于跟踪当前可见的第一个和最后一个项的位置
    var firstVisiblePosition: Int = 0
    /**
     * Both start at 0 and are changed only by the scroll listener, which stores -1 when the layout
     * manager is missing.
     */
    var lastVisiblePosition: Int = 0
    /**
     * Set only from ARG_PARAM_LIST; when it is null or has no videos, the adapter is never given
     * data.
     */
    private var playVideos: PlayVideos? = null
    /**
     * Used as the page to open on in setupViews and as the fallback page onVisible checks when no
     * position is known yet.
     */
    private var initialPosition: Int = 0
    /**
     * Read by VideoClickListener through the fragment reference, so it is public to read but set
     * only in onCreate.
     */
    var girl: Girl? = null
        private set
    /**
     * Given to the adapter only once, at construction. Later unlocks go through refreshUnlockState
     * instead of this field.
     */
    private var locked: Boolean = true
    /**
     * Null until setupViews runs, so every use goes through a safe call.
     */
    var layoutManager: SpeedLinearLayoutManger? = null
        private set
    /**
     * Stays "0" unless the ARG_PARAM_AUTHORID argument is present. It is the id sent with reports
     * and with unlocks when authorType is "chatGirl".
     */
    var authorId = "0"
        private set
    /**
     * Only the exact value "chatGirl" matters: it makes unlocks use authorId instead of girl's
     * authorId.
     */
    var authorType = ""
        private set

    private fun highlightItem(position: Int?) {
        // -1 is the value the scroll listener stores when there is no layout manager, so it is
        // ignored here.
        if (position != null && position == -1) {
            return
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position!!)
        if (viewHolder != null) {
            val viewHolders = viewHolder is PlayItemHolder
        }

    }

    /**
     * Called from onViewCreated and needs the view to exist, since requireView throws otherwise.
     * The layout manager is set before the adapter, and the snap helper and the start position are
     * applied last.
     */
    fun setupViews() {


        // Closes the whole host activity, not just this fragment.
        view?.findViewById<ImageView>(R.id.iv_back)?.let {
            it?.setSingleClickListener {
                activity?.finish()
            }
        }

        view?.findViewById<ImageView>(R.id.iv_report)?.let {
            it?.setSingleClickListener {
                activity?.supportFragmentManager?.let {
                    // Reports go out with the authorId argument (default "0"), even when a Girl
                    // was passed.
                    ReportDialog.newInstance(authorId, "profile_play").show(it, "ReportDialog")
                }
            }
        }

        val rv = requireView().findViewById<RecyclerView>(R.id.list)

        // Horizontal and not reversed. It is kept in the property so that the scroll listener and
        // onVisible can query visible positions.
        layoutManager = SpeedLinearLayoutManger(rv.context, LinearLayoutManager.HORIZONTAL, false)
        rv.layoutManager = layoutManager
        // The click listener gets this fragment so that taps on locked videos reach the unlock and
        // pay flow.
        rv.adapter = PlayNewAdapter(
            locked,
            VideoClickListener(
                rv,
                this@PlayFragment
            )
        )

        // A null playVideos makes the safe-call chain null, which isNullOrEmpty treats as empty,
        // so setData is skipped.
        if (!playVideos?.videos.isNullOrEmpty()) {
            if (rv.adapter != null) {
                (rv.adapter as PlayNewAdapter).setData(playVideos?.videos)
            }
        }

        view?.findViewById<RecyclerView>(R.id.list)?.apply {


            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Runs on every scroll-state change (dragging, settling, idle). The stored
                // positions change only when the layout manager reports a different value.
                override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                    val firstVisible: Int? = this@PlayFragment.layoutManager?.findFirstVisibleItemPosition()
                    // 检查是否真的改变了
                    if (firstVisible != firstVisiblePosition) {
                        // A null layout manager maps to -1, which highlightItem ignores.
                        firstVisiblePosition = firstVisible ?: -1
                        highlightItem(firstVisiblePosition)
                    }

                    // 检测最后一个可见项是否发生变化
                    val lastVisible: Int? = this@PlayFragment.layoutManager?.findLastVisibleItemPosition()
                    if (lastVisible != lastVisiblePosition) {
                        lastVisiblePosition = lastVisible ?: -1
                        highlightItem(lastVisiblePosition)
                    }
                    this@PlayFragment.layoutManager?.findFirstCompletelyVisibleItemPosition()
                    super.onScrollStateChanged(recyclerView, state)

                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })

        }

        // PagerSnapHelper makes each fling settle on exactly one video. attachToRecyclerView
        // throws if the list already has a fling listener, so setupViews must run once per view.
        PagerSnapHelper().attachToRecyclerView(rv)
        // Jumps without animation; for example, initialPosition 3 opens on the fourth video.
        rv.scrollToPosition(initialPosition)

    }

    /**
     * Does nothing before the view exists or before setupViews has set the adapter. The cast
     * relies on that adapter being a PlayNewAdapter.
     */
    fun refreshUnlockState() {
        val rv = view?.findViewById<RecyclerView>(R.id.list)
        if (rv != null) {
            if (rv.adapter != null) {
                (rv.adapter as PlayNewAdapter).setLocked(false)
            }

        }
    }

    /**
     * Asynchronous: the UI changes only in onNext, after the server accepts. Callers pass either
     * authorId or girl's authorId, depending on authorType.
     */
    fun unlockAuthor(authorId: String) {
        ApiService.requestUnlockAuthor(authorId, object  : Observer<CommonResponse>{
            override fun onNext(t: CommonResponse) {
                // When girl is null the adapter is still unlocked and the event carries the
                // requested id. Otherwise the flag is cleared before refreshUnlockState, and the
                // bus event carries the girl's authorId, which onCreate may have replaced.
                CommonConfig.instance.refreshUserState()
                girl?.also { it ->
                    it.locked = false
                    refreshUnlockState()

                    // Subscribers to the "UNLOCK_GIRL" tag receive the unlocked author's id as a
                    // String.
                    RxBus.get().post("UNLOCK_GIRL", it.authorId)
                } ?: run {
                    refreshUnlockState()
                    RxBus.get().post("UNLOCK_GIRL", authorId)
                }
            }

            // On failure only a toast is shown; the adapter and girl's locked flag keep their
            // current state.
            override fun onError(e: Throwable) {
                ToastUtil.showShort("unlock failed ,please try again")
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

        })
    }

    /**
     * Each key is read only when present, so missing arguments keep the field defaults; a null
     * Bundle leaves all of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            if (get(ARG_PARAM_LIST) != null) {
                playVideos = getSerializable(ARG_PARAM_LIST) as PlayVideos
            }
            if (get(ARG_LOCKED) != null) {
                locked = getBoolean(ARG_LOCKED)
            }
            if (get(ARG_POSITION) != null) {
                initialPosition = getInt(ARG_POSITION)
            }
            if (get(ARG_DATA) != null) {
                girl = getSerializable(ARG_DATA) as Girl
            }

            if (get(ARG_PARAM_AUTHORID) != null) {
                authorId = getString(ARG_PARAM_AUTHORID) as String
            }
            if (get(ARG_PARAM_AU_TYPE) != null) {
                authorType = getString(ARG_PARAM_AU_TYPE) as String
            }


            // A Girl argument's authorId is overwritten only when a non-blank id argument was
            // passed. This must run after girl has been read.
            if (get(ARG_PARAM_AUTHORID) != null && !authorId.isNullOrBlank()) {
                // For example, girl.authorId "12" with ARG_PARAM_AUTHORID "34" becomes "34", while
                // a blank "" argument leaves "12".
                girl?.authorId = authorId
            }
        }



    }

    /**
     * Inflated without attaching; setupViews later finds the list and icons by id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_play_new, container, false)
    }

    /**
     * Every player is released inside a catch-all, so that super.onDestroy and ThreadUtils.release
     * still run if the release throws.
     */
    override fun onDestroy() {
        try {
            com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
        } catch (e: Throwable) {
        }
        super.onDestroy()
        ThreadUtils.release()
    }

    /**
     * The player instance is shared by the process, so pausing here stops whatever video it is
     * playing while this fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().pause()
    }

    override fun onResume() {
        super.onResume()
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before setupViews and is given the report icon view.
        activity?.let { StatusBarUtils.applyStatusBar(it, requireView().findViewById(R.id.iv_report)) }

        setupViews()
    }

    /** After the sheet is paid for: unlocks her as the VIP path does. */
    override fun handleNextAction() {
        // The pay origin is "unlockAuthor" only after onVisible or a video tap has opened the pay
        // flow; any other origin is ignored here. With no girl and a type other than chatGirl,
        // nothing is unlocked.
        if (getPayFrom() == "unlockAuthor") {
            if ("chatGirl".equals(authorType)) unlockAuthor(authorId) else girl?.let { unlockAuthor(it.authorId) }
        }
    }

    /**
     * Everything below runs only when a Girl argument was given. For an active VIP, a server
     * unlock is sent each time the fragment becomes visible.
     */
    override fun onVisible() {
        super.onVisible()
        girl?.also {


            if (CommonConfig.instance.isVipActive) {
                if ("chatGirl".equals(authorType)) {
                    unlockAuthor(authorId)

                } else {
                    unlockAuthor(it.authorId)

                }
            } else {
                // The page shown plays without an unlock (her intro, or every page once she is
                // unlocked): no pay prompt for it.
                val shown = layoutManager?.findFirstVisibleItemPosition()?.takeIf { p -> p >= 0 } ?: initialPosition
                // A missing adapter yields null rather than false, so the pay dialog still appears
                // in that case.
                if ((view?.findViewById<RecyclerView>(R.id.list)?.adapter as? PlayNewAdapter)?.isLocked(shown) == false) return@also
                if (getPageName() == "unlockAuthor") {

                } else {

                }
                // The sheet's "Unlock All", when the coins pay for it, unlocks her (handleNextAction).
                setPayFrom("unlockAuthor")
                // Pay mode 0 first shows a choice dialog; each of its two choices opens the unlock
                // sheet, with type 0 or type 1. Any other mode opens the type 1 sheet directly.
                if (CommonConfig.instance.getUnlockVideoPayMode() == 0) {
                    showPayDialog(
                        getPayContext(),
                        4,
                        object : PayCallback {
                            override fun onFirstChoice() {
                                super.onSecondChoice()
                                showPayDialog(
                                    type = 0,
                                    amount = 0,
                                    buyBtnStr = "Unlock All",
                                    notEnoughStr = "",
                                    notEnoughBtStr = "Unlock All",
                                    buyReason = "unlock_the_video",
                                    authorId = "${girl?.authorId ?: "-1"}",
                                    girlUrl = (IconUrlCache.instance.resolveIconUrl(
                                        girl?.authorId
                                            ?: "-1",
                                        girl?.avatarList?.getOrNull(0)?.url ?: "-1"
                                    )),
                                    checkBoxStr = "",
                                    buyLabelStr = "Unlock her secret moments need VIP membership~",
                                    stepSpace = 0

                                )
                            }

                            override fun onSecondChoice() {
                                super.onFirstChoice()
                                showPayDialog(
                                    type = 1,
                                    amount = 0,
                                    buyBtnStr = "Unlock All",
                                    notEnoughStr = "",
                                    notEnoughBtStr = "Unlock All",
                                    buyReason = "unlock_the_video",
                                    authorId = "${girl?.authorId ?: "-1"}",
                                    girlUrl = (IconUrlCache.instance.resolveIconUrl(
                                        girl?.authorId
                                            ?: "-1",
                                        girl?.avatarList?.getOrNull(0)?.url ?: "-1"
                                    )),
                                    checkBoxStr = "",
                                    buyLabelStr = "Unlock her secret moments need VIP membership~",
                                    stepSpace = 0
                                )
                            }
                        },
                        1
                    )

                } else {
                    // Same sheet as the second choice above, shown without the choice step.
                    showPayDialog(
                        type = 1,
                        amount = 0,
                        buyBtnStr = "Unlock All",
                        notEnoughStr = "",
                        notEnoughBtStr = "Unlock All",
                        buyReason = "unlock_the_video",
                        authorId = "${girl?.authorId ?: "-1"}",
                        girlUrl = (IconUrlCache.instance.resolveIconUrl(
                            girl?.authorId
                                ?: "-1",
                            girl?.avatarList?.getOrNull(0)?.url ?: "-1"
                        )),
                        checkBoxStr = "",
                        buyLabelStr = "Unlock her secret moments need VIP membership~",
                        stepSpace = 0

                    )

                }

            }

        }
    }

    /**
     * Bundle keys that callers fill and onCreate reads. Values must have the types onCreate casts
     * to: Serializable PlayVideos and Girl, a Boolean, an Int and Strings.
     */
    companion object {
        val ARG_PARAM_LIST = "param_list"
        val ARG_DATA = "arg_data"
        val ARG_LOCKED = "param_locked"

        val ARG_POSITION = "param_position"

        val ARG_PARAM_AUTHORID = "ARG_PARAM_AUTHORID"

        val ARG_PARAM_AU_TYPE = "ARG_PARAM_AU_TYPE"

        /**
         * The Bundle is used as given, and a null Bundle leaves all fields at their defaults.
         */
        fun newInstance(bundle: Bundle?) = PlayFragment().apply {
            arguments = bundle
        }

    }

    /**
     * Goes through the passed fragment rather than the outer instance, reading its girl, authorId
     * and authorType and calling its pay methods. Unlike onVisible, a tap never checks whether the
     * tapped page is locked.
     */
    inner class VideoClickListener(
        view: RecyclerView,
        private val listener: PlayFragment
    ) :
        PlayNewAdapter.ItemClickListener {


        /**
         * An active VIP is unlocked straight away. Otherwise the pay origin is set first, so that
         * handleNextAction recognises the unlock after payment.
         */
        override fun onVideoClick(video: Video, position: Int) {
            if (CommonConfig.instance.isVipActive) {
                // The blank check adds nothing to the equals test: only "chatGirl" takes this
                // branch.
                if (!listener.authorType.isNullOrBlank() && listener.authorType.equals("chatGirl")) {
                    listener.unlockAuthor(listener.authorId)

                } else {
                    listener.girl?.let {
                        listener.unlockAuthor(it.authorId)

                    }
                }
            } else {
                if (listener.getPageName() == "unlockAuthor") {

                } else {

                }
                listener.setPayFrom("unlockAuthor")

                // Mode 0 shows the same two-choice dialog as onVisible. Any other mode opens the
                // type 0 sheet directly.
                if (CommonConfig.instance.getUnlockVideoPayMode() == 0) {
                    listener.showPayDialog(
                        listener.getPayContext(),
                        4,
                        object : PayCallback {
                            override fun onFirstChoice() {
                                super.onSecondChoice()
                                listener.showPayDialog(
                                    type = 0,
                                    amount = 0,
                                    buyBtnStr = "Unlock All",
                                    notEnoughStr = "",
                                    notEnoughBtStr = "Unlock All",
                                    buyReason = "unlock_the_video",
                                    authorId = "${listener.girl?.authorId ?: "-1"}",
                                    girlUrl = (IconUrlCache.instance.resolveIconUrl(
                                        listener.girl?.authorId
                                            ?: "-1",
                                        listener.girl?.avatarList?.getOrNull(0)?.url ?: "-1"
                                    )),
                                    checkBoxStr = "",
                                    buyLabelStr = "Unlock her secret moments need VIP membership~",
                                    stepSpace = 0

                                )
                            }

                            override fun onSecondChoice() {
                                super.onFirstChoice()
                                listener.showPayDialog(
                                    type = 1,
                                    amount = 0,
                                    buyBtnStr = "Unlock All",
                                    notEnoughStr = "",
                                    notEnoughBtStr = "Unlock All",
                                    buyReason = "unlock_the_video",
                                    authorId = "${listener.girl?.authorId ?: "-1"}",
                                    girlUrl = (IconUrlCache.instance.resolveIconUrl(
                                        listener.girl?.authorId
                                            ?: "-1",
                                        listener.girl?.avatarList?.getOrNull(0)?.url ?: "-1"
                                    )),
                                    checkBoxStr = "",
                                    buyLabelStr = "Unlock her secret moments need VIP membership~",
                                    stepSpace = 0
                                )
                            }
                        },
                        1
                    )

                } else {
                    listener.showPayDialog(
                        type = 0,
                        amount = 0,
                        buyBtnStr = "Unlock All",
                        notEnoughStr = "",
                        notEnoughBtStr = "Unlock All",
                        buyReason = "unlock_the_video",
                        authorId = "${listener.girl?.authorId ?: "-1"}",
                        girlUrl = (IconUrlCache.instance.resolveIconUrl(
                            listener.girl?.authorId
                                ?: "-1",
                            listener.girl?.avatarList?.getOrNull(0)?.url ?: "-1"
                        )),
                        checkBoxStr = "",
                        buyLabelStr = "Unlock her secret moments need VIP membership~",
                        stepSpace = 0

                    )

                }

            }

        }

        /**
         * Selection events are ignored; only taps lead to unlocking or paying.
         */
        override fun onVideoSelected(video: Video) {
        }
    }
}
