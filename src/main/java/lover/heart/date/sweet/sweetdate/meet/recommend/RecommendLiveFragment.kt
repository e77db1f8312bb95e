/*
 * Shows live rooms in a two-column grid that a RecommendPresenterImpl fills through the
 * RecommendLiveView calls: replaceItems for a fresh list, appendItems for the next page, and
 * showEmptyView or getCount for an empty result. The fragment asks the presenter for a page when
 * the view is made and whenever the list can scroll no further down. A pull to refresh calls the
 * presenter's onEmpty, and a tapped room opens through LiveRoomRouter with the recommend source.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.config.base.fragment.BaseFragment
import com.example.config.config.LiveRoomSources
import com.example.config.model.liveroom.LiveRecommendItem
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import lover.heart.date.sweet.sweetdate.party.RecommendPresenterImpl

/** The LIVE tab of the meet screen: live rooms in two columns (RecommendAdapter2), paged. */
class RecommendLiveFragment : BaseFragment(), RecommendLiveView {

    override lateinit var presenter: RecommendCallback2
    private var adapter: RecommendAdapter2? = null
    /**
     * Both views are looked up on each use, so they are null before the view exists and after it
     * is destroyed; presenter calls made then do nothing.
     */
    private val list: RecyclerView? get() = view?.findViewById(R.id.recommend_rv)
    private val refresh: SwipeRefreshLayout? get() = view?.findViewById(R.id.recommend_refresh)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = RecommendPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_recommend, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = list ?: return
        rv.layoutManager = GridLayoutManager(context, 2)
        adapter = RecommendAdapter2(object : RecommendAdapter2.OnItemActionListener {
            override fun onItemClick(item: LiveRecommendItem, view: View, position: Int) {
                context?.let { LiveRoomRouter.openLiveRoom(item, it, LiveRoomSources.fromRecommend) }
            }

            override fun onEmpty() {
                showEmptyView()
            }
        })
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) turns false once the last row is fully in view, and that
                // is taken as the cue to ask for the next page.
                if (!recyclerView.canScrollVertically(1)) presenter.onLoading()
            }
        })
        refresh?.setOnRefreshListener { presenter.onEmpty() }
        presenter.onLoading()
    }

    override fun onLoading() {
        refresh?.isRefreshing = false
    }

    override fun getCount() {
        // An empty adapter, for example after clearItems or an empty first page, switches the
        // screen to the empty tip.
        if ((adapter?.itemCount ?: 0) == 0) showEmptyView()
    }

    override fun replaceItems(list: List<LiveRecommendItem>) {
        // A list with content undoes an earlier showEmptyView: the tip hides and the grid shows
        // again.
        view?.findViewById<LinearLayout>(R.id.empty_tip)?.visibility = View.GONE
        this.list?.visibility = View.VISIBLE
        adapter?.setData(list)
    }

    override fun appendItems(list: List<LiveRecommendItem>) {
        adapter?.addData(list)
    }

    override fun clearItems() {
        adapter?.setData(emptyList())
    }

    override fun startRefreshing() {
        refresh?.isRefreshing = true
    }

    override fun showEmptyView() {
        view?.findViewById<LinearLayout>(R.id.empty_tip)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.no_data_tip)?.text = "Live girl list is empty"
        list?.visibility = View.GONE
    }

    companion object {
        fun newInstance(): RecommendLiveFragment = RecommendLiveFragment()
    }
}
