/*
 * Shows a paged, pull-to-refresh list of Girl entries in a RecyclerView backed by LikeMeAdapter,
 * with IlikePresenterImpl doing the loading. The presenter is made in onCreate, and setupViews
 * wires the list, adapter, scroll listener and refresh layout once the view exists. Reloads come
 * from lazyLoad, pull-to-refresh, a tap on the no-data tip or two RxBus tags, and the footer asks
 * for more pages. The presenter answers through the IlikeView methods, which switch between the
 * list and the no-data tip and stop the SmartRefreshLayout indicators. Row taps open
 * AuthorDetailActivity or ChatDetailActivity with extras built from the tapped Girl.
 */
package com.example.other.ilike

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.App2
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.Girl
import com.example.config.setSingleClickListener
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.likeme.LikeMeAdapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shuyu.gsyvideoplayer.GSYVideoManager

class IlikeFragment : BasePayFragment(), IlikeView {
    /**
     * These hold the last first and last visible adapter positions seen by the scroll listener.
     * Both start at 0 and are set to -1 when the layout manager gives null.
     */
    var firstVisible: Int = 0
    var lastVisible: Int = 0
    /**
     * This is set in setupViews and read on every scroll, and it stays null until then.
     */
    var layoutManager: LinearLayoutManager? = null
    override lateinit var presenter: IlikePresenter

    init {
        setPageName("Ilike")
    }

    companion object {
        fun newInstance(bundle: Bundle?): IlikeFragment {
            val fragment = IlikeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built before the view exists and gets this fragment as its IlikeView.
        presenter = IlikePresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ilke, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }


    /**
     * Each of these view callbacks finds the refresh layout through view?, so a response that
     * arrives after the view is gone does nothing.
     */
    override fun hideRefresh() {
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)?.finishRefresh()
    }

    override fun showNoMoreData() {
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)?.finishLoadMoreWithNoMoreData()
    }

    override fun hideLoading() {
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)?.finishLoadMore()
    }

    /**
     * Unlike showNoDataView, this also stops both indicators, because the presenter calls it for
     * an empty first page.
     */
    override fun showEmpty() {
        hideLoading()
        hideRefresh()
        (view?.findViewById(R.id.list) as RecyclerView?)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.no_data_tip)?.visibility = View.VISIBLE
    }

    /**
     * This runs after a failed request. The no-data tip replaces the list only when no rows are
     * loaded, so a failed refresh keeps the rows already shown.
     */
    override fun checkEmpty() {
        (view?.findViewById(R.id.list) as RecyclerView?)?.let {
            if (it.adapter == null || it.adapter!!.itemCount == 0) {
                showNoDataView()
            }
        }
    }

    override fun showData(data: List<Girl>) {
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
        (view?.findViewById(R.id.list) as RecyclerView?)?.let {
            // Empty data leaves the current rows as they are. The cast relies on setupViews having
            // installed an LikeMeAdapter.
            if (it.adapter != null && data.isNotEmpty()) {
                view?.findViewById<ConstraintLayout>(R.id.no_data_tip)?.visibility = View.GONE
                (it.adapter as LikeMeAdapter).replaceData(data)
            }
        }
    }

    fun showNoDataView() {
        view?.findViewById<ConstraintLayout>(R.id.no_data_tip)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
    }

    /**
     * Unlike showData, this has no empty check, and the rows are added after the current ones.
     */
    override fun appendData(data: List<Girl>) {
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
        (view?.findViewById(R.id.list) as RecyclerView?)?.let {
            if (it.adapter != null) {
                view?.findViewById<ConstraintLayout>(R.id.no_data_tip)?.visibility = View.GONE
                (it.adapter as LikeMeAdapter).appendItems(data)
            }
        }
    }

    /**
     * Both subscribers reload from offset 0 on the main thread and ignore the string payload.
     */
    @Subscribe(tags = [Tag("REFRESH_ILKE_DATA")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        presenter.refresh()
    }


    @Subscribe(tags = [Tag("REFRESH_SGDSGSD")], thread = EventThread.MAIN_THREAD)
    fun refresh(action: String) {
        presenter.refresh()
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The first load for the page goes through the same refresh path as pull-to-refresh.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        presenter.refresh()

    }


    /**
     * This needs the inflated layout: requireView throws before onViewCreated, and the !! calls
     * below need a view with R.id.swipe.
     */
    fun setupViews() {
        (requireView().findViewById(R.id.list) as RecyclerView).let { list ->
            layoutManager = LinearLayoutManager(list.context)
            list.layoutManager = layoutManager
            // Avatar taps and row taps both open the author detail, and onRetry falls back to the
            // no-data tip.
            val adapter = LikeMeAdapter(true, object : LikeMeAdapter.Listener {
                override fun onAuthorClick(girl: Girl) {
                    openAuthorDetail(girl)
                }

                override fun onChatClick(girl: Girl) {
                    openChatDetail(girl)
                }

                override fun onItemClick(girl: Girl) {
                    openAuthorDetail(girl)
                }

                override fun onRetry() {
                    showNoDataView()
                }
            })
            list.adapter = adapter
        }
        view?.findViewById<RecyclerView>(R.id.list)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                // Only a change in the first or last visible position calls refreshItemAt, so
                // scrolling within the same rows does nothing more. A null position is stored as
                // -1, which refreshItemAt skips.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    var first = layoutManager?.findFirstVisibleItemPosition()
                    if (first != firstVisible) {
                        firstVisible = first ?: -1
                        refreshItemAt(firstVisible)
                    }
                    var last = layoutManager?.findLastVisibleItemPosition()
                    if (last != lastVisible) {
                        lastVisible = last ?: -1
                        refreshItemAt(lastVisible)
                    }
                }
            })
        // These footer texts are static, so they apply to the whole class, and they are set before
        // the ClassicsFooter below is built.
        ClassicsFooter.REFRESH_FOOTER_FINISH = "load finished～"
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "no more data～"
        ClassicsFooter.REFRESH_FOOTER_LOADING = "loading～"
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)!!
            .setRefreshHeader(MaterialHeader(App2.AppContext.getContext()))
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)!!
            .setRefreshFooter(ClassicsFooter(App2.AppContext.getContext()))
        // A footer pull asks the presenter for the next page, and the presenter decides whether a
        // request is sent.
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)!!
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    presenter.loadMore()
                }
            })
        view?.findViewById<SmartRefreshLayout>(R.id.swipe)!!
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // A playing video is paused first, and errors from the video manager are
                    // swallowed so the refresh still goes ahead.
                    try {
                        if (GSYVideoManager.instance().isPlaying) {
                            GSYVideoManager.instance().pause()
                        }
                    }catch (e:Throwable){}

                    presenter.refresh()
                }
            })
        view?.findViewById<ConstraintLayout>(R.id.no_data_tip)?.setSingleClickListener {
            presenter.refresh()
        }

        // This posts the string "0" on the SWITCH_PAGE tag.
        view?.findViewById<TextView>(R.id.match_btn)?.setSingleClickListener {
            RxBus.get().post("SWITCH_PAGE", "0")
        }
    }

    private fun refreshItemAt(position: Int?) {
        if (position == -1) {
            return
        }
        view?.findViewById<RecyclerView>(R.id.list)!!.findViewHolderForAdapterPosition(position!!)
    }

    private fun openAuthorDetail(girl: Girl) {
        var bundle = Bundle()
        // The author id falls back to udid when authorId is null or blank, and the type falls back
        // to "mock". The udid is also sent as its own extra, and the avatar is the first avatar
        // URL or null.
        if (girl.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.udid)
        } else {
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.authorId)
        }
        bundle.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, girl.udid)
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, girl.avatarList?.firstOrNull()?.url)
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, girl.nickname)
        var ac = ""
        if (girl.type.isNullOrBlank()) {
            ac = "mock"
        } else {
            ac = girl.type
        }

        bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, ac)
        var intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)

        startActivity(intent)
    }


    /**
     * Unlike the author page, authorId is passed as it is and gender defaults to "female". The
     * udid extra is authorId for type "chatGirl" and udid otherwise, and the whole Girl also goes
     * in as a Serializable extra.
     */
    private fun openChatDetail(girl: Girl) {
        var intent = Intent(context, ChatDetailActivity::class.java)
        var bundle = Bundle()
        bundle.putString(ChatDetailActivity.getIdKey(), girl.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.firstOrNull()?.url)
        bundle.putString(ChatDetailActivity.getTypeKey(), girl.type)
        bundle.putString(
            ChatDetailActivity.getGenderKey(),
            girl.gender ?: "female"
        )
        if ("chatGirl" == girl.type) {
            bundle.putString(ChatDetailActivity.getUdidKey(), girl.authorId)
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), girl.udid)
        }
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), girl)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
