/*
 * Shows a vertical list of recommended live rooms, loaded page by page through
 * RecommendPresenterImpl, and opens a room when an item is tapped. The fragment asks the presenter
 * to load more on lazy load and when scrolling near the end. It asks the presenter to restart from
 * the first page on pull-to-refresh and when it becomes visible. The presenter answers through the
 * RecommendLiveView methods here: it replaces, appends or clears items and turns the refresh
 * spinner on and off. Both item paths drop entries whose streamer udid is in a string list saved
 * under the data source key. onCreate builds the presenter before onViewCreated runs initRecycler,
 * whose listeners call it.
 */
package lover.heart.date.sweet.sweetdate.party

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.config.AppConfigKeys
import com.example.config.config.LiveRoomSources
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.setSingleClickListener
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedLinearLayoutManger
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendCallback2
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendLiveView
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import me.jessyan.autosize.utils.AutoSizeUtils

class RecommendFragment : BasePayFragment(), RecommendLiveView {

    /**
     * Assigned in onCreate; any use before that throws because the property is lateinit.
     */
    override lateinit var presenter: RecommendCallback2
    /**
     * Replaced with a new instance each time initRecycler runs, so it always belongs to the
     * current view's RecyclerView.
     */
    var layoutManager: SpeedLinearLayoutManger? = null
        private set
    private var adapter: LiveRecommendAdapter? = null
    /**
     * Read from the arguments in onCreate; when true, the root layout's padding is cleared.
     */
    private var isAlone = false

    /**
     * Updated at every scroll state change, and set to -1 when no layout manager is available.
     */
    var firstVisiblePos = 0
    var lastVisiblePos = 0
    /**
     * Holds only the dy of the most recent onScrolled call, not a running total; a positive value
     * means the last movement went toward the end of the list.
     */
    var scrollY = 0

    /**
     * Each of these getters looks the view up again on every access, and returns null before the
     * view is created or after it is gone, so every use goes through a safe call.
     */
    private val root_view_cl: ConstraintLayout? get() = view?.findViewById(R.id.root_view_cl)
    private val recommend_rv: RecyclerView? get() = view?.findViewById(R.id.recommend_rv)
    private val back_top: ImageView? get() = view?.findViewById(R.id.back_top)
    private val recommend_refresh: SwipeRefreshLayout? get() = view?.findViewById(R.id.recommend_refresh)
    private val empty_tip: LinearLayout? get() = view?.findViewById(R.id.empty_tip)
    private val no_data_tip: TextView? get() = view?.findViewById(R.id.no_data_tip)
    private val refresh_btn: TextView? get() = view?.findViewById(R.id.refresh_btn)

    fun initRecycler(){
        if (isAlone)
            root_view_cl?.setPadding(0,0,0,0)
        recommend_rv?.apply {
            this@RecommendFragment.layoutManager = SpeedLinearLayoutManger(this@RecommendFragment.context,RecyclerView.VERTICAL,false)
            Logger.log("---", "recycler init ")
            this.layoutManager = this@RecommendFragment.layoutManager
            addOnChildAttachStateChangeListener(ChildAttachListener())
            // The adapter is created once per fragment instance and reattached when the view is
            // rebuilt, so loaded items survive view recreation.
            if (this@RecommendFragment.adapter == null) {
                this@RecommendFragment.adapter = LiveRecommendAdapter(object : LiveRecommendAdapter
                .OnItemActionListener {
                    override fun onItemClick(item: LiveRecommendItem, view: View, itemType: Int) {
                        this@RecommendFragment.context?.let {
                            // Entering a room needs a context, so a tap that arrives while the
                            // fragment is detached is ignored.
                            LiveRoomRouter.enterRoom(item, it, LiveRoomSources.party)
                        }
                    }

                    // The adapter reports that it has run out of data, and the empty tip takes the
                    // list's place.
                    override fun onDataEmpty() {
                        showEmptyView()
                    }

                })
                this.adapter = this@RecommendFragment.adapter
            } else {
                this.adapter = this@RecommendFragment.adapter
            }
            // Adds 3dp of spacing on one axis and 0dp on the other between items.
            addItemDecoration(SpaceItemDecoration(AutoSizeUtils.dp2px(App.instance, 3f), AutoSizeUtils.dp2px(App.instance, 0f)))
            addOnScrollListener(object: RecyclerView.OnScrollListener(){

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val firstVisibleItemPos = this@RecommendFragment.layoutManager?.findFirstVisibleItemPosition()
                    //判断滑动状态
                    Logger.log("---state---",newState.toString())
                    // The back-to-top button appears once the first visible position is past 2, so
                    // from the fourth item on. Its click listener is set again on each state
                    // change and smoothly scrolls to position 0.
                    firstVisibleItemPos?.let {
                        if (it>2){
                            back_top?.let {view->
                                view.visibility = View.VISIBLE
                                view.setSingleClickListener{
                                    this@RecommendFragment.layoutManager?.smoothScrollToPosition(recommend_rv!!,null, 0)
                                }
                            }
                        } else {
                            back_top?.let {v->
                                v.visibility = View.GONE
                            }
                        }
                    }

                    // A null position is stored as -1.
                    if (firstVisibleItemPos!=this@RecommendFragment.firstVisiblePos){
                        this@RecommendFragment.firstVisiblePos = firstVisibleItemPos?: -1
                    }
                    val lastVisibleItemPos  = this@RecommendFragment.layoutManager?.findLastVisibleItemPosition()
                    if (lastVisibleItemPos!=this@RecommendFragment.lastVisiblePos){
                        this@RecommendFragment.lastVisiblePos = lastVisibleItemPos?: -1
                    }

                    this@RecommendFragment.layoutManager?.findLastCompletelyVisibleItemPosition()
                    // This is the load-more trigger, which compares the last visible position with
                    // presenter.getCount(), the number of items received so far. It needs more
                    // than 4 items received. For example, with 10 received, last visible position
                    // 5 gives 5+5=10 >= 10, so a load starts. Position 4 gives 9 and does not
                    // start one.
                    if ((lastVisibleItemPos?.plus(5) ?:throw NullPointerException()) >=presenter.getCount()
                            && presenter.getCount()>4) {
                        // Loads only if the last scroll moved toward the end. The presenter also
                        // ignores a call while a request is already running.
                        if (this@RecommendFragment.scrollY>0){
                            presenter.onLoading()
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState)

                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Overwrites rather than adds, so this listener only reports which way the
                    // latest movement went.
                    this@RecommendFragment.scrollY = dy
                    Logger.log("",dy.toString())
                }
            })
        }

        recommend_refresh?.apply {
            // Pull-to-refresh makes the presenter drop any pending request and reload from offset
            // 0.
            setOnRefreshListener {
                presenter.onEmpty()
            }
        }
    }

    /**
     * The presenter calls this when a request ends, whether it succeeded or failed, so the spinner
     * is stopped here.
     */
    override fun onLoading() {
        recommend_refresh?.isRefreshing = false

    }

    /**
     * Shows the empty view only when the adapter holds no items. The presenter calls this after an
     * empty first page or a failed request, so a failure with items already on screen leaves them
     * visible.
     */
    override fun getCount() {
        recommend_rv?.let {
            if ((it.adapter?.itemCount ?: 0)==0){
                showEmptyView()
            }
        }
    }


    /**
     * Handles the first page. Items whose streamerInfo udid is in the stored list are removed
     * first. For example, 10 incoming items with 2 stored udids leave 8. If nothing is left, the
     * list is hidden and the empty tip shown, and the adapter is still given the filtered list.
     */
    override fun replaceItems(list: List<LiveRecommendItem>) {
        var items = SpUtils.getInstances().getList(AppConfigKeys.ApiConfig.getDataSourceKey(),String::class.java)
        var filterList = ArrayList<LiveRecommendItem>()
        for  (i in list) {
            if (!items?.contains(i?.streamerInfo?.udid)!!) {
                filterList.add(i)


            }

        }
        // Nothing changes unless the RecyclerView already has an adapter attached.
        recommend_rv?.let{ recyclerView->
            recyclerView.adapter?.let {adapter->
                if (filterList.isNotEmpty()){
                    empty_tip?.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }else {
                    recyclerView.visibility = View.GONE
                    empty_tip?.visibility = View.VISIBLE
                }
                (adapter as LiveRecommendAdapter).setItems(filterList)
            }
        }
    }

    /**
     * Swaps the list for the empty tip with a fixed message. The refresh button posts the string
     * "0" under the "SWITCH_PAGE" tag on the RxBus for its subscribers.
     */
    override fun showEmptyView(){
        empty_tip?.visibility = View.VISIBLE
        no_data_tip?.text="Live girl list is empty"
        recommend_rv?.visibility = View.GONE
        refresh_btn?.setSingleClickListener {
                RxBus.get().post("SWITCH_PAGE", "0")
        }
    }

    /**
     * Handles later pages. The list is shown when the incoming page is non-empty, checked before
     * filtering, so a page whose items are all filtered out still reveals the list. This path
     * never hides it.
     */
    override fun appendItems(list: List<LiveRecommendItem>) {
        recommend_rv?.let{ recyclerView->
            recyclerView.adapter?.let {adapter->
                if (list.isNotEmpty()){
                    empty_tip?.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
                val items = SpUtils.getInstances().getList(AppConfigKeys.ApiConfig.getDataSourceKey(),String::class.java)
                (adapter as LiveRecommendAdapter).appendItems(list.filter { !items.contains(it.streamerInfo?.udid) })
                Logger.log("---","adapter count"+adapter.itemCount.toString())
            }
        }
    }

    /**
     * The first load, run once the base fragment decides it is time to lazy load.
     */
    override fun lazyLoad() {
        super.lazyLoad()
         presenter.onLoading()
    }

    /**
     * When lazy is true and an adapter is attached, the data is reloaded from the first page.
     * Before initRecycler has attached one, nothing happens.
     */
    override fun onVisibilityChanged(lazy: Boolean) {
        super.onVisibilityChanged(lazy)
        if (lazy){
            recommend_rv?.let {
                if (it.adapter==null){
                }else {
                    presenter.onEmpty()
                }
            }
        }
    }

    companion object {
        /**
         * The Bundle key for the boolean that onCreate reads into isAlone.
         */
        val argKey = "IsAloneARG"

        /**
         * The isLove argument is stored under argKey and becomes isAlone once the fragment is
         * created.
         */
        fun newInstance(isLove: Boolean) =
            RecommendFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(argKey,isLove)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlone = arguments?.getBoolean(argKey)?: false

        // Created here, before onViewCreated, because the scroll and refresh listeners in
        // initRecycler call the presenter.
        presenter = RecommendPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        recommend_rv?.clearOnChildAttachStateChangeListeners()
        recommend_rv?.clearOnScrollListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
    }

    /**
     * The presenter calls this at the start of each request.
     */
    override fun startRefreshing() {
        recommend_refresh?.isRefreshing = true
    }

    /**
     * Empties the adapter's item list in place and redraws it, only when there is something to
     * remove.
     */
    override fun clearItems() {
        recommend_rv?.let { recyclerView ->
            (recyclerView.adapter as LiveRecommendAdapter).let {
                if (it.itemCount>0){
                    it.items.let {list->
                        list.clear()
                    }
                    it.notifyDataSetChanged()
                }
            }
        }
    }
}
