/*
 * Runs a three-reel slot screen that spins through the avatars of three profiles and then shows
 * their names and links. The presenter supplies profiles: showGirls stores the first three and
 * preloads their avatars, and a spin click copies those avatars into the reel adapters, logs a
 * card show for each and calls startSpin. Each reel's scroll listener snaps that reel when it goes
 * idle. The third reel's listener also ends the spin: it shows the profile panels, asks the
 * presenter for new profiles and re-enables the button. Spin clicks are gated by the presenter's
 * free-spin and coin checks, and RxBus events refresh or reset the recharge button's countdown.
 */
package lover.heart.date.sweet.sweetdate.spin

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.CacheLoader
import com.example.cache.NoLoadVideo
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.setSingleClickListener
import com.example.config.view.CornerView
import com.example.config.view.LimitOfferPopup
import com.example.config.view.RechargeImageButton
import com.example.config.view.SpaceItemDecoration
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import com.example.config.ThreadUtils
import lover.heart.date.sweet.sweetdate.view.ScrollSpeedLinearLayoutManger
import lover.heart.date.sweet.sweetdate.view.SpinGirlAdapter
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

/**
 * Implements SpinView so the presenter can call showGirls and showGirl back. The presenter is
 * built in onCreate, so every path that touches it must run after that.
 */
class SpinFragment : BasePayFragment(), SpinView {

    companion object {
        /**
         * The arguments are an empty Bundle, and nothing in this class reads them.
         */
        fun newInstance(): SpinFragment {
            val fragment = SpinFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    //region Field
    override lateinit var presenter: SpinPresenter
    private var spinButton: TextView? = null
    private var reelList1: RecyclerView? = null
    private var reelList2: RecyclerView? = null
    private var reelList3: RecyclerView? = null
    private var connectIcon1: ImageView? = null
    private var connectIcon2: ImageView? = null
    private var connectIcon3: ImageView? = null
    private var reel1Adapter: SpinGirlAdapter? = null
    private var reel2Adapter: SpinGirlAdapter? = null
    private var reel3Adapter: SpinGirlAdapter? = null
    private var scrollListener1: RecyclerView.OnScrollListener? = null
    private var scrollListener2: RecyclerView.OnScrollListener? = null
    private var scrollListener3: RecyclerView.OnScrollListener? = null
    /**
     * These are the absolute adapter positions each reel scrolls to. startSpin adds to them on
     * every spin and nothing resets them, so with the default lists they go 30, 60, 90.
     */
    private var reel1Position = 0
    private var reel2Position = 0
    private var reel3Position = 0
    /**
     * Extra whole passes through a reel before it stops. With 5 entries per reel, a value of 5
     * moves each reel 30 positions per spin.
     */
    private var repeatCount = 5
    /**
     * Null until initReels runs at the end of bindViews. Both spin handlers skip the spin while it
     * is null.
     */
    private var reelDrawables: ArrayList<ArrayList<Int>>? = null
    /**
     * Built on the first recharge click that can buy, then reused on later clicks.
     */
    private var popup: LimitOfferPopup? = null

    // 存储玩家信息
    private var player1Girl: Girl? = null
    /**
     * These are set only by showGirls and read by refreshAvatarsAndLogCards when a spin starts, so
     * a spin uses whichever three profiles arrived last.
     */
    private var player2Girl: Girl? = null
    private var player3Girl: Girl? = null
    //endregion


    //region Init And onCreate

    init {

        setPageName("spin")
        repeatCount = 5

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must exist before onViewCreated, because bindViews queries the presenter to choose the
        // button mode.
        presenter = SpinPresenterImpl(GirlRepository.instance, this)

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_spin, container, false)

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val topLayout = getTopView()
        topLayout?.setPadding(0, CommonConfig.getInstance().getPageSize2(), 0, 0)

        // bindViews must run before the two calls below. Those calls look views up through the
        // fragment's view, which is set once onCreateView has returned.
        bindViews(view)
        showQuestionMasks()
        hidePlayerInfoViews()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listeners are assigned in bindViews, so the forced unwraps hold once the view has
        // been bound.
        reelList1?.removeOnScrollListener(scrollListener1!!)
        reelList2?.removeOnScrollListener(scrollListener2!!)
        reelList3?.removeOnScrollListener(scrollListener3!!)
    }


    private fun bindViews(view: View?) {


        if (view == null) return

        // Initialize Views
        spinButton = view.findViewById<View>(R.id.spin_btn) as TextView
        // Each cast below throws if the id is not found, so the layout must contain every id
        // looked up here.
        val spinLayout = view.findViewById<View>(R.id.spin_layout) as ConstraintLayout
        val scrollView = view.findViewById<View>(R.id.scrollView) as LinearLayout
        reelList1 = view.findViewById<View>(R.id.scroll1) as RecyclerView
        reelList2 = view.findViewById<View>(R.id.scroll2) as RecyclerView
        reelList3 = view.findViewById<View>(R.id.scroll3) as RecyclerView

        // Player 1 Views
        val player1Layout = view.findViewById<View>(R.id.player1_layout) as CornerView
        val player1Video = view.findViewById<View>(R.id.player1) as NoLoadVideo
        connectIcon1 = view.findViewById<View>(R.id.player1_connect_icon) as ImageView

        val player3QuestionMask = view.findViewById<View>(R.id.player3_question_mask) as ImageView
        val player2QuestionMask = view.findViewById<View>(R.id.player2_question_mask) as ImageView
        val player1QuestionMask = view.findViewById<View>(R.id.player1_question_mask) as ImageView

        val player1Status = view.findViewById<View>(R.id.player1_status) as AppCompatTextView
        val player1Name = view.findViewById<View>(R.id.player1_name) as AppCompatTextView
        val player1Location = view.findViewById<View>(R.id.player1_location) as AppCompatTextView
        val player1Age = view.findViewById<View>(R.id.player1_age) as AppCompatTextView

        // Player 2 Views
        val player2Layout = view.findViewById<View>(R.id.player2_layout) as CornerView
        val player2Video = view.findViewById<View>(R.id.player2) as NoLoadVideo
        connectIcon2 = view.findViewById<View>(R.id.player2_connect_icon) as ImageView
        val player2Status = view.findViewById<View>(R.id.player2_status) as AppCompatTextView
        val player2Name = view.findViewById<View>(R.id.player2_name) as AppCompatTextView
        val player2Location = view.findViewById<View>(R.id.player2_location) as AppCompatTextView
        val player2Age = view.findViewById<View>(R.id.player2_age) as AppCompatTextView

        // Player 3 Views
        val player3Layout = view.findViewById<View>(R.id.player3_layout) as CornerView
        val player3Video = view.findViewById<View>(R.id.player3) as NoLoadVideo
        connectIcon3 = view.findViewById<View>(R.id.player3_connect_icon) as ImageView
        val player3Status = view.findViewById<View>(R.id.player3_status) as AppCompatTextView
        val player3Name = view.findViewById<View>(R.id.player3_name) as AppCompatTextView
        val player3Location = view.findViewById<View>(R.id.player3_location) as AppCompatTextView
        val player3Age = view.findViewById<View>(R.id.player3_age) as AppCompatTextView

        // Get star views
        val star1 = view.findViewById<View>(R.id.star1) as AppCompatImageView
        val star2 = view.findViewById<View>(R.id.star2) as AppCompatImageView
        val star3 = view.findViewById<View>(R.id.star3) as AppCompatImageView

        // Looked up through this.view rather than the parameter. During onViewCreated both refer
        // to the same view.
        val rechargeBtn = this.view?.findViewById<RechargeImageButton>(R.id.recharge_coin)
        if (rechargeBtn != null) {
            val countDownTime = CommonConfig.getInstance().selectedSku?.expireTime
            // Only a positive expiry starts a countdown. After a 300 ms delay the task re-reads
            // selectedSku and passes the milliseconds left; for example, an expiry of now plus
            // 60000 gives about 59700.
            if (countDownTime != null&&countDownTime>0) {

                ThreadUtils.postDelayed(Runnable {
                    val dialogSku = CommonConfig.getInstance().selectedSku

                    //倒计时
                    val time = dialogSku!!.expireTime - System.currentTimeMillis()
                    rechargeBtn.setCountDown(time)

                }, 300)

            }

            rechargeBtn.setSingleClickListener {

                //创建日志参数并添加参数
                val properties = JSONObject()
                try {
                    properties.put(LogKeys.clickElement, "BUTTON")
                    properties.put(LogKeys.clickName, "recharge")
                    properties.put(LogKeys.clickAction, "REDIRECT")
                    properties.put("page_url", getPageUrl())
                    properties.put("page_url_parameter", "title=spin")
                    EventLogger.instance.trackClick(properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The buy path needs both the button's ready state and a selected SKU. Otherwise
                // the click opens the coin purchase screen, and only if a context exists.
                if (rechargeBtn.isReadyToBuy() && CommonConfig.getInstance().selectedSku != null) {
                    var sku = CommonConfig.getInstance().selectedSku
                    // The popup is built with the SKU current at the first buying click. Later
                    // clicks reuse it even if selectedSku has changed since.
                    if (popup == null) {
                        popup =
                            ViewUtils.createSkuDialog(activity!!, sku!!, getPageUrl(), "-1", BuyResultCallback())
                    }
                    // Anchored on the recharge button but placed at the center of the screen.
                    popup?.showAtLocation(this.view?.findViewById<RechargeImageButton>(R.id.recharge_coin), Gravity.CENTER, 0, 0)

                } else {
                    if (context != null) startActivity(
                        Intent(
                            context,
                            AddActivity::class.java
                        )
                    )
                }
            }
        }

        // The button mode is chosen when the view is bound. Once the last free spin is used, the
        // free handler shows the price and charges each later spin as the coin handler does.
        if (presenter.isFreeSpinAvailable()) {
            spinButton?.text = "Start Spin"
            spinButton?.setSingleClickListener {
                // 隐藏在线状态图标
                connectIcon1?.visibility = View.GONE
                connectIcon2?.visibility = View.GONE
                connectIcon3?.visibility = View.GONE

                //创建日志参数并添加参数
                val properties = JSONObject()
                try {
                    properties.put(LogKeys.clickElement, "start_spin")
                    properties.put(LogKeys.clickName, "BUTTON")
                    properties.put(LogKeys.clickAction, "SPIN")
                    properties.put("page_url", "Spin")
                    EventLogger.instance.trackClick(properties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The spin is blocked only when there is neither a free spin nor enough coins.
                // While a free spin remains, the click goes through whatever the coin balance is.
                if (!presenter.isFreeSpinAvailable() && !presenter.hasEnoughCoins()) {
                    showNoSpinCoinDialog()
                    return@setSingleClickListener
                }
                // The spin is recorded before the reelDrawables check, so it is counted even when
                // the reels are not set up.
                presenter.recordSpin()
                // The label changes as soon as the free spins run out, but the click handler stays
                // the free-mode one until the view is bound again.
                if (!presenter.isFreeSpinAvailable()) spinButton?.text = "${CommonConfig.getInstance().getSpinCost()} Coins / Times"

                if (reelDrawables != null) {
                    // The button stays disabled for the whole spin. Only the third reel's idle
                    // listener turns it back on.
                    spinButton?.isEnabled = false

                    // 立即刷新头像和打点
                    refreshAvatarsAndLogCards()

                    try {
                        // Any exception from starting the spin is caught and logged here rather
                        // than propagated.
                        startSpin()
                    } catch (e: Exception) {
                        Logger.error("error", "spin", e)
                    }
                }
            }

        } else {
            if (!presenter.hasCoinsForSpin()) {
                // Without enough coins when the view is bound, the dialog appears at once.
                showNoSpinCoinDialog()
            }
            run {

                spinButton?.text = "${CommonConfig.getInstance().getSpinCost()} Coins / Times"
                spinButton?.setSingleClickListener {
                    //创建日志参数并添加参数
                    val properties = JSONObject()
                    try {
                        properties.put(LogKeys.clickElement, "start_spin")
                        properties.put(LogKeys.clickName, "BUTTON")
                        properties.put(LogKeys.clickAction, "SPIN")
                        properties.put("page_url", "Spin")
                        EventLogger.instance.trackClick(properties)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Coins are checked on each click, so coins bought after binding let the spin
                    // proceed without rebinding.
                    if (presenter.hasEnoughCoins()) {
                        if (reelDrawables != null) {
                            spinButton?.isEnabled = false

                            // 立即刷新头像和打点
                            refreshAvatarsAndLogCards()

                            try {
                                startSpin()
                            } catch (e: Exception) {
                                Logger.error("error", "spin", e)
                            }

                        }
                    } else {
                        showNoSpinCoinDialog()
                    }
                }
            }
        }



        // Set up reel layout managers
        val layoutManager1 = ScrollSpeedLinearLayoutManger(context)
        // Each reel gets its own manager, so startSpin and the idle listeners can enable or lock
        // scrolling per reel.
        layoutManager1.updateScrollSpeed()

        val layoutManager2 = ScrollSpeedLinearLayoutManger(context)
        layoutManager2.updateScrollSpeed()

        val layoutManager3 = ScrollSpeedLinearLayoutManger(context)
        layoutManager3.updateScrollSpeed()

        reelList1!!.layoutManager = layoutManager1
        reelList2!!.layoutManager = layoutManager2
        reelList3!!.layoutManager = layoutManager3

        // Set up scroll listeners

        scrollListener1 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // When a reel goes idle, it is nudged so the item two before its target sits at
                // the top spacing. For example, reel1Position 30 gives target 28. While
                // smoothScrollToCenter reports a new scroll, the listener waits for the next idle,
                // and only then locks the reel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val targetPosition = reel1Position - 2

                    if (this@SpinFragment.smoothScrollToCenter(recyclerView, targetPosition)) return

                    layoutManager1.setScrollEnabled(false)
                }
            }
        }

        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val targetPosition = reel2Position - 2

                    if (this@SpinFragment.smoothScrollToCenter(recyclerView, targetPosition)) return

                    layoutManager2.setScrollEnabled(false)
                }
            }
        }

        scrollListener3 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Same snapping as the other reels. The end-of-spin work below is tied only to
                    // this reel, which is started last, 400 ms after the first.
                    val targetPosition = reel3Position - 2

                    if (this@SpinFragment.smoothScrollToCenter(recyclerView, targetPosition)) return

                    layoutManager3.setScrollEnabled(false)

                    // The panels become visible only after this reel has locked. New profiles are
                    // then requested, and the button is re-enabled last.
                    presenter.showCurrentGirl()

                    // When spin animation ends, show player info and avatars
                    showPlayerInfoViews()
                    // 重新加载新的玩家数据用于下一次spin
                    presenter.loadGirls()

                    // 重新启用spin按钮
                    spinButton?.isEnabled = true
                    Logger.log("updateImage", "IDLE")
                }
            }
        }

        reelList1?.addOnScrollListener(scrollListener1!!)
        reelList2?.addOnScrollListener(scrollListener2!!)
        reelList3?.addOnScrollListener(scrollListener3!!)

        // The spacing is 3.5 dp, and smoothScrollToCenter aligns items to the same 3.5 dp, so both
        // values must change together.
        val dp1 = AutoSizeUtils.dp2px(App.instance, 3.5f)
        val spaceItemDecoration1 = SpaceItemDecoration(0, dp1)
        val spaceItemDecoration2 = SpaceItemDecoration(0, dp1)
        val spaceItemDecoration3 = SpaceItemDecoration(0, dp1)

        reelList1?.addItemDecoration(spaceItemDecoration1)
        reelList2?.addItemDecoration(spaceItemDecoration2)
        reelList3?.addItemDecoration(spaceItemDecoration3)

        // initReels attaches the adapters and sets reelDrawables, which the click handlers check
        // before spinning.
        initReels()
    }


    fun initReels() {

        val reelDrawables: ArrayList<ArrayList<Int>> = ArrayList()

        val reel1Drawables: ArrayList<Int> = ArrayList()
        val reel2Drawables: ArrayList<Int> = ArrayList()
        val reel3Drawables: ArrayList<Int> = ArrayList()

        // Each reel holds four drawables followed by -1, five entries in all. The list size sets
        // how far startSpin advances the reel.
        reel1Drawables.add(R.drawable.show0)
        reel1Drawables.add(R.drawable.show1)
        reel1Drawables.add(R.drawable.show2)
        reel1Drawables.add(R.drawable.show3)
        reel1Drawables.add(-1)

        reel2Drawables.add(R.drawable.show4)
        reel2Drawables.add(R.drawable.show5)
        reel2Drawables.add(R.drawable.show6)
        reel2Drawables.add(R.drawable.show7)
        reel2Drawables.add(-1)

        reel3Drawables.add(R.drawable.show8)
        reel3Drawables.add(R.drawable.show9)
        reel3Drawables.add(R.drawable.show10)
        reel3Drawables.add(R.drawable.show11)
        reel3Drawables.add(-1)

        reelDrawables.add(reel1Drawables)
        reelDrawables.add(reel2Drawables)
        reelDrawables.add(reel3Drawables)

        // Each adapter gets its own list. refreshAvatarsAndLogCards later passes it an avatar URL
        // through setImageUrl.
        reel1Adapter = SpinGirlAdapter(reelDrawables[0])
        reel2Adapter = SpinGirlAdapter(reelDrawables[1])
        reel3Adapter = SpinGirlAdapter(reelDrawables[2])

        reelList1!!.adapter = reel1Adapter
        reelList2!!.adapter = reel2Adapter
        reelList3!!.adapter = reel3Adapter

        // Assigned last, so the spin handlers see it only after all three adapters are attached.
        this.reelDrawables = reelDrawables
    }

    override fun showGirls(t: GirlList) {
        Logger.log("updateImage","11")
        val girlList = t.itemList
        // A null list or fewer than three items leaves the previous three profiles in place. Only
        // the first three items are used; any extra ones are ignored.
        if (girlList != null && girlList.size >= 3) {
            // Load player avatars
            player1Girl = girlList[0]
            // The first avatar's URL is preloaded. A profile without avatars falls back to an
            // empty string.
            val imageUrl1 = player1Girl?.avatarList?.firstOrNull()?.url ?: ""
            CacheLoader.preload(imageUrl1)

            player2Girl = girlList[1]
            val imageUrl2 = player2Girl?.avatarList?.firstOrNull()?.url ?: ""
            CacheLoader.preload(imageUrl2)

            player3Girl = girlList[2]
            val imageUrl3 = player3Girl?.avatarList?.firstOrNull()?.url ?: ""
            CacheLoader.preload(imageUrl3)
        }
    }

    override fun showGirl(t: GirlList) {
        // Binds names and click targets for the first three items. Fewer than three items leaves
        // the previous names and listeners unchanged.
        if (t.itemList != null && t.itemList.size >= 3) {
            val itemList = t.itemList
            if (itemList != null) {
                view?.findViewById<AppCompatTextView>(R.id.player1_name)?.text = itemList[0]?.nickname
                view?.findViewById<AppCompatTextView>(R.id.player2_name)?.text = itemList[1]?.nickname
                view?.findViewById<AppCompatTextView>(R.id.player3_name)?.text = itemList[2]?.nickname

                // The listeners capture t, so each click opens the profile from this list, even if
                // a later showGirls call has replaced the player fields.
                view?.findViewById<AppCompatImageView>(R.id.star1)?.setSingleClickListener {
                    openAuthorPage(t.itemList[0])
                    logMessageCardClick(t.itemList[0])
                }
                view?.findViewById<AppCompatImageView>(R.id.star2)?.setSingleClickListener {
                    openAuthorPage(t.itemList[1])
                    logMessageCardClick(t.itemList[1])
                }
                view?.findViewById<AppCompatImageView>(R.id.star3)?.setSingleClickListener {
                    openAuthorPage(t.itemList[2])
                    logMessageCardClick(t.itemList[2])
                }

                // The star and the info panel both open the author detail screen; they differ only
                // in the event they log.
                view?.findViewById<ConstraintLayout>(R.id.user1_info)?.setSingleClickListener {
                    openAuthorDetail(t.itemList[0])
                    logAvatarRedirect(t.itemList[0])
                }
                view?.findViewById<ConstraintLayout>(R.id.user2_info)?.setSingleClickListener {
                    openAuthorDetail(t.itemList[1])
                    logAvatarRedirect(t.itemList[1])
                }
                view?.findViewById<ConstraintLayout>(R.id.user3_info)?.setSingleClickListener {
                    openAuthorDetail(t.itemList[2])
                    logAvatarRedirect(t.itemList[2])
                }
            }
        }
    }

    /**
     * Called at the start of each spin, before startSpin, so the reels spin toward the stored
     * profiles' avatars. A null player, or one without avatars, gives an empty URL.
     */
    fun refreshAvatarsAndLogCards() {
        // 更新第一个头像
        reel1Adapter?.setImageUrl(player1Girl?.avatarList?.firstOrNull()?.url ?: "")
        
        // 更新第二个头像
        reel2Adapter?.setImageUrl(player2Girl?.avatarList?.firstOrNull()?.url ?: "")
        
        // 更新第三个头像
        reel3Adapter?.setImageUrl(player3Girl?.avatarList?.firstOrNull()?.url ?: "")

        val properties = JSONObject()
        try {
            properties.put("page_url", "Spin")
            // org.json removes a key whose value is null, so a missing player or author id logs a
            // card show without author_id_str.
            properties.put("author_id_str", player1Girl?.authorId)
            properties.put("card_type", "author_card")
            EventLogger.instance.trackCardShow(properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val properties2 = JSONObject()
        try {
            properties2.put("page_url", "Spin")
            properties2.put("author_id_str", player2Girl?.authorId)
            properties2.put("card_type", "author_card")
            EventLogger.instance.trackCardShow(properties2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val properties3 = JSONObject()
        try {
            properties3.put("page_url", "Spin")
            properties3.put("author_id_str", player3Girl?.authorId)
            properties3.put("card_type", "author_card")
            EventLogger.instance.trackCardShow(properties3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 隐藏所有玩家信息和头像
    private fun hidePlayerInfoViews() {
        // 隐藏玩家信息
        view?.findViewById<ConstraintLayout>(R.id.user1_info)?.visibility = View.GONE
        // Called when the view is created and at the start of each spin.
        view?.findViewById<AppCompatImageView>(R.id.star1)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.user2_info)?.visibility = View.GONE
        view?.findViewById<AppCompatImageView>(R.id.star2)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.user3_info)?.visibility = View.GONE
        view?.findViewById<AppCompatImageView>(R.id.star3)?.visibility = View.GONE
    }

    // 显示所有玩家信息和头像
    private fun showPlayerInfoViews() {
        // 显示玩家信息
        view?.findViewById<ConstraintLayout>(R.id.user1_info)?.visibility = View.VISIBLE
        // Called only from the third reel's idle listener.
        view?.findViewById<AppCompatImageView>(R.id.star1)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.user2_info)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatImageView>(R.id.star2)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.user3_info)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatImageView>(R.id.star3)?.visibility = View.VISIBLE
    }

    // 显示问号遮罩
    private fun showQuestionMasks() {
        // Called only from onViewCreated, so the masks cover the reels until the first spin.
        view?.findViewById<ImageView>(R.id.player1_question_mask)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.player2_question_mask)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.player3_question_mask)?.visibility = View.VISIBLE
    }

    // 隐藏问号遮罩
    private fun hideQuestionMasks() {
        // Called from startSpin. Since nothing here shows the masks again, they stay hidden for
        // the rest of the view's life.
        view?.findViewById<ImageView>(R.id.player1_question_mask)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.player2_question_mask)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.player3_question_mask)?.visibility = View.GONE
    }

    @Subscribe(
        tags = [Tag("UPDATE_TASK")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateTimes(ignore: String) {
    }

    override fun onVisible() {
        super.onVisible()
        // Fresh profiles are requested each time the page becomes visible.
        presenter.loadGirls()
    }

    override fun onVisibilityChanged(b: Boolean) {
        super.onVisibilityChanged(b)
    }

    /**
     * Unlocks all three reels, hides the masks and panels, and advances each target. The three
     * scrolls start 0, 200 and 400 ms apart, and the idle listeners then snap and lock each reel.
     */
    private fun startSpin() {

        (reelList1!!.layoutManager as ScrollSpeedLinearLayoutManger).setScrollEnabled(true)
        (reelList2!!.layoutManager as ScrollSpeedLinearLayoutManger).setScrollEnabled(true)
        (reelList3!!.layoutManager as ScrollSpeedLinearLayoutManger).setScrollEnabled(true)

        hideQuestionMasks()
        hidePlayerInfoViews()
        resetReelState()

        // 每个转轮前进若干整圈
        reel1Position += repeatCount * reelDrawables!![0].size + reelDrawables!![0].size
        // Each reel moves (repeatCount + 1) list lengths. With 5 passes and 5 entries that is 30,
        // so the positions go 0, 30, 60 across spins.
        reel2Position += repeatCount * reelDrawables!![1].size + reelDrawables!![1].size
        reel3Position += repeatCount * reelDrawables!![2].size + reelDrawables!![2].size

        // 设置适配器的循环起始位置
        reel1Adapter?.setLoopStart(reel1Position)
        // Each adapter's loop start is set to the same position its reel scrolls to.
        reel2Adapter?.setLoopStart(reel2Position)
        reel3Adapter?.setLoopStart(reel3Position)

        // 开始滚动动画
        reelList1?.smoothScrollToPosition(reel1Position)
        reelList2?.postDelayed({ reelList2?.smoothScrollToPosition(reel2Position) }, 200)
        reelList3?.postDelayed({ reelList3?.smoothScrollToPosition(reel3Position) }, 400)
    }

    private fun resetReelState() {
    }

    private fun showNoSpinCoinDialog() {
        // A new popup is built on every call, with focus and outside touch disabled.
        val dialog: com.zyyoona7.popup.EasyPopup? = com.zyyoona7.popup.EasyPopup.create()
            .setContentView(context, R.layout.popu_show_no_spin_coin)
            .setFocusAndOutsideEnable(false)
            .apply()

        val confirmBtn: View? = dialog?.findViewById(R.id.ok)
        if (null != confirmBtn) {
            confirmBtn.setSingleClickListener {
                dialog!!.dismiss()
            }

        }
        val rechargeBtn: View? = dialog?.findViewById(R.id.btn_chat)
        if (null != rechargeBtn) {
            rechargeBtn.setSingleClickListener {
                // Opens the coin purchase screen, then closes the popup.
                openAddCoinActivity()
                dialog!!.dismiss()
            }

        }
        val anchor = view?.findViewById<ImageView>(R.id.title_pic)
        // Shown from a posted task so the anchor is laid out first. If there is no title_pic view,
        // no popup appears.
        anchor?.post {
            dialog?.showAtLocation(
                anchor,
                Gravity.CENTER,
                0,
                0
            )
        }

    }

    private fun openAddCoinActivity() {
        startActivity(Intent(context, AddActivity::class.java))
    }


    private fun openAuthorPage(girl: Girl) {
        // 跳转到作者页面
        openAuthorDetail(girl)
    }

    // 把目标项滚动到顶部间距处；开始了滚动时返回 true
    private fun smoothScrollToCenter(view: RecyclerView, position: Int): Boolean {

        // The layout positions of the first and last attached children bound the range that can be
        // aligned directly.
        val firstPosition = view.getChildLayoutPosition(view.getChildAt(0))
        val lastPosition = view.getChildLayoutPosition(view.getChildAt(view.childCount - 1))

        // If the target is before the visible range, a plain scroll brings it into view, and the
        // next idle call aligns it.
        if (position < firstPosition) {
            view.smoothScrollToPosition(position)
            // View scroll to position.
            return true
        } else if (position > lastPosition) {
            // If the target is past the visible range, nothing is scrolled, so the caller locks
            // the reel where it is.
            return false
        } else {
            // Example: first position 25 and target 28 give child index 3. With that child's top
            // at 412 px and a 10 px spacing, the list scrolls by 402.
            val movePosition = position - firstPosition
            if (movePosition < 0 || movePosition >= view.childCount) {
                return false
            }
            val childAt = view.getChildAt(movePosition)

            val dp1 = AutoSizeUtils.dp2px(App.instance, 3.5f)
            val offset = childAt.top - dp1
            // The item is already aligned. Returning false lets the listener lock the reel and,
            // for the third reel, end the spin.
            if (offset == 0) {
                return false
            }
            view.smoothScrollBy(0, offset)
            return true
        }
    }

    private fun openAuthorDetail(girl: Girl) {

        val bundle = Bundle()
        // Girl must be Serializable to go in this bundle. The detail screen also gets the spin
        // origin key and the first avatar URL, which is null when there is none.
        bundle.putSerializable(AuthorFragment.ARG_DATA_KEY, girl)
        bundle.putString(AuthorFragment.ARG_FROM_KEY, AuthorFragment.FROM_SPIN_KEY)
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, girl.avatarList?.firstOrNull()?.url)

        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

    }

    /**
     * Logged when a star is tapped, together with the author id.
     */
    private fun logMessageCardClick(girl:Girl?){

        val properties = JSONObject()
        try {
            properties.put(LogKeys.clickElement, "message")
            properties.put(LogKeys.clickName, "BUTTON")
            properties.put(LogKeys.clickAction, "REDIRECT")
            properties.put("page_url", "Spin")
            properties.put("card_type", "author_card")
            properties.put("author_id_str", girl?.authorId)
            EventLogger.instance.trackClick(properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logged when an info panel is tapped, together with the author id.
     */
    private fun logAvatarRedirect(girl:Girl?){

        val properties = JSONObject()
        try {
            properties.put(LogKeys.clickElement, "AVATOR")
            properties.put(LogKeys.clickAction, "REDIRECT")
            properties.put("page_url", "Spin")
            properties.put("author_id_str", girl?.authorId)
            EventLogger.instance.trackClick(properties)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(
        tags = [Tag("NEW_EXPIRE_TIME")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The event's string is not read. As in bindViews, the delayed task recomputes the remaining
     * time from selectedSku.
     */
    fun updateCountDown(expireTime: String) {
        // 更新倒计时显示
            val rechargeBtn = view?.findViewById<RechargeImageButton>(R.id.recharge_coin)
            if (rechargeBtn != null) {
                ThreadUtils.postDelayed(Runnable {
                    val dialogSku = CommonConfig.getInstance().selectedSku

                    //倒计时
                    val time = dialogSku!!.expireTime - System.currentTimeMillis()
                    rechargeBtn.setCountDown(time)

                }, 300)
            }
    }

    @Subscribe(
        tags = [Tag("HAS_BUY_SPECIAL")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateSpecial(ignore: String) {
        val rechargeBtn = view?.findViewById<RechargeImageButton>(R.id.recharge_coin)
        if (rechargeBtn != null) {
            // Resets the recharge button and frees the cached popup's resources. Nothing happens
            // if the view is gone.
            rechargeBtn.reset()
            popup?.releaseResources()
        }
    }

}
