/*
 * Shows the user's relations as a paged, pull-to-refresh list and sends row taps to author detail,
 * chat, removal or a video call. onCreate sets up the views, shows the refresh spinner and
 * requests the first batch. The scroll listener asks for more once the last row is visible while
 * scrolling down. loadPage either replaces the rows (first batch) or appends them, then advances
 * pageIndex by the number of rows received, so pageIndex acts as a row offset and is what the next
 * request passes as its page argument. isLoading is shared between the scroll listener and
 * loadPage to keep scrolling from starting a second request while one is pending.
 */
package com.example.other.relation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.setSingleClickListener
import com.example.config.StatusBarUtils
import com.example.config.ApiService
import com.example.config.base.BaseActivity
import com.example.config.log.umeng.log.ConnectingLogger
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.VideoCallConst
import com.example.config.model.Girl
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.profile.GirlProfile
import com.example.other.profile.ProfileListener
import com.example.other.profile.VideoCallPopup
import com.example.other.play.PlayVideoNewActivity
import org.json.JSONObject
import ui.notify.NotificationPopup

class RelationListActivity: BaseActivity() , OnItemChildClickListener, OnItemClickListener {
    /**
     * Assigned in initViews only when the RecyclerView is found; the scroll listener reads it.
     */
    lateinit var layoutManager : LinearLayoutManager
    /**
     * Row offset for the next request: 0 for the first batch, then the total rows received, so
     * after a first batch of 20 the next call is loadPage(20).
     */
    var pageIndex = 0
    private val pageSize = 20
    /**
     * Last vertical delta from onScrolled; a positive value means the list last moved toward its
     * end.
     */
    var scrollDy = 0
    /**
     * Set when a request starts and cleared in both its success and error callbacks.
     */
    private var isLoading = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relation_list)
        StatusBarUtils.setStatusBarColor(this,  -1, 0)
        StatusBarUtils.setLightStatusBar(this)

        initViews()
        // The spinner stays on until the first request's callback turns it off.
        findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = true

        //加载数据
        loadPage(pageIndex)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.back)?.let {
            it?.setSingleClickListener {
                finish()
            }
        }
        //刷新控件
        findViewById<SwipeRefreshLayout>(R.id.refresh)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Resetting to 0 makes loadPage take its replace branch, dropping the old rows
                // instead of appending to them.
                pageIndex = 0
                loadPage(pageIndex)
            }
        })

        //设置列表
        findViewById<RecyclerView>(R.id.rv_relation_list)?.let {
            layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL,false)
            it.layoutManager = layoutManager
            // The activity handles both whole-row clicks and the three button clicks forwarded by
            // RelationAdapter.
            adapter.setOnItemChildClickListener(this)
            adapter.setOnItemClickListener(this)
            it.adapter = adapter
            it.addOnScrollListener(object:RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollDy = dy
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    var index = layoutManager.findLastVisibleItemPosition()
                    // Paging only starts once at least pageSize rows are loaded, so a first batch
                    // of, say, 15 rows is never extended by scrolling.
                    if(adapter.data.size >= pageSize){
                        // load the next page once the last item is visible while scrolling down
                        if(index + 1 >= adapter.data.size){
                            // With 20 rows and index 19, 19 + 1 >= 20 holds, so a request goes out
                            // if the last scroll moved down and none is pending.
                            if(scrollDy > 0 && !isLoading) loadPage(pageIndex)
                        }
                    }
                }
            })
        }

    }

    private fun loadPage(page: Int) {
        isLoading = true
        ApiService.getRelationList(page, pageSize).subscribe({
            // Both callbacks clear isLoading and the spinner, so after a failure the user can
            // retry by scrolling or pulling to refresh.
            isLoading = false
            findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
            // The first page replaces existing rows; an empty first page clears them and shows the empty tip.
            if(page == 0){
                if(it.itemList.isNullOrEmpty()){
                    // The rows are cleared in place, so notifyDataSetChanged is needed for the
                    // list to redraw as empty.
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.emtip_data_tips)?.visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.emtip_data_tips)?.visibility = View.GONE
                    // Old rows are dropped before the new batch is added, so a refresh never shows
                    // duplicates.
                    adapter.data.clear()
                    adapter.addData(it.itemList)
                }

            }else{
                adapter.addData(it.itemList)
            }

            // Counts rows, not pages: a refresh returning 15 rows sets pageIndex from 0 to 15.
            pageIndex += it.itemList.size
        }, {
            isLoading = false
            findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
            it.printStackTrace()
        })
    }
    /**
     * Built on first access, which happens when initViews attaches it to the RecyclerView.
     */
    val adapter by lazy {
        RelationAdapter(R.layout.item_relation_list, null)
    }
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, index: Int) {
        // The cast holds because this adapter is filled only with Girl rows.
        var data = adapter.data[index] as Girl
        openAuthorDetail(data)
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        index: Int
    ) {
        var data = adapter.data[index] as Girl
        when(view.id){
            R.id.iv_remove->{
                // The first callback does nothing; only the second sends removeRelation for this
                // row's udid.
                var pop = NotificationPopup.create(App2.AppContext.getContext(), "Are you sure to remove the good relation with this user?",
                    {

                    },
                    {
                        ApiService.removeRelation(data.udid).subscribe({
                            // The row is found again by udid instead of reusing index, because the
                            // list may have changed while the popup was open and the request ran;
                            // a row already gone gives -1 and nothing is removed.
                            val pos = adapter.data.indexOfFirst { item -> (item as? Girl)?.udid == data.udid }
                            if(pos >= 0){
                                adapter.data.removeAt(pos)
                                adapter.notifyItemRemoved(pos)
                            }
                                // After a removal the empty tip is shown when no rows are left and
                                // hidden otherwise.
                                if(adapter.data.isNullOrEmpty()){
                                    findViewById<TextView>(R.id.emtip_data_tips)?.visibility = View.VISIBLE
                                }else{
                                    findViewById<TextView>(R.id.emtip_data_tips)?.visibility = View.GONE
                                }
                        },{
                            it.printStackTrace()
                        })
                    },
                 exitText = "Cancel")
                // A failure to show the popup is only logged, leaving the screen usable.
                try{
                    pop.show(view)
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }
            R.id.video_call->{
                // Uses the companion's shared entry, which takes any Activity rather than this
                // screen.
                onVideoCallClick(this, data)
            }
            R.id.iv_message->{
                openChat(data)
            }
        }
    }

    private fun openAuthorDetail(data: Girl) {
        val bundle = Bundle()
        // When authorId is blank, udid stands in as the author id, and a blank type is sent as
        // "mock".
        if (data.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, data.udid)
        } else {
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, data.authorId)
        }
        bundle.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, data.udid)
        bundle.putString(
            AuthorFragment.ARG_AUTHOR_AVATAR_KEY,
            data.avatarList?.getOrNull(0)?.url
        )
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, data.nickname)
        if (data.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, "mock")
        } else {
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, data.type)
        }
        val intent = Intent(this, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun openChat(data: Girl) {
        val intent = Intent(this, ChatDetailActivity::class.java)
        val bundle = Bundle()
        // Unlike the author-detail path, authorId is passed as is with no fallback to udid; the
        // whole Girl also travels serialized, and gender is always "female".
        bundle.putString(ChatDetailActivity.getIdKey(), data.authorId)
        bundle.putString(ChatDetailActivity.getUdidKey(), data.udid)
        bundle.putString(ChatDetailActivity.getNicknameKey(), data.nickname)
        bundle.putString(
            ChatDetailActivity.getAvatarKey(),
            data.avatarList?.getOrNull(0)?.url
        )
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), data)
        bundle.putString(ChatDetailActivity.getTypeKey(), data.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    companion object {
        /** A girl's call button: the connecting popup when the user can pay for the call, then her call screen. */
        fun onVideoCallClick(activity: Activity, data: Girl){
            // The connecting popup appears only when the user is within quota and can afford
            // coinsPerVideoCall; otherwise the call screen opens at once.
            if (CommonConfig.getInstance().isWithinQuota && CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
                var profile = GirlProfile()
                profile.bindGirl(data)
                var popup = VideoCallPopup.createPopup(activity, profile,
                    object : ProfileListener {
                        // onShow only logs; the call itself starts from onHide, when the popup
                        // goes away.
                        override fun onShow() {
                            ConnectingLogger.logCancelConnecting(data.authorId, VideoCallConst.name)
                        }

                        override fun onHide() {
                            startVideoCall(activity, data)
                            ConnectingLogger.logGotItConnecting(data.authorId, VideoCallConst.name)

                        }
                    })
                // If createPopup returns null, nothing is shown and no call is started.
                popup?.showAtLocation(activity.window?.decorView, Gravity.CENTER, 0 ,0)
            } else {
                startVideoCall(activity, data)
            }
        }

        private fun startVideoCall(activity: Activity, data: Girl) {
            val trackJson = JSONObject()
            // Tracking is wrapped in try so a JSON or logging failure never blocks opening the
            // call screen.
            try {
                trackJson.put(LogKeys.clickName, "video_call")
                trackJson.put(LogKeys.clickElement, "BUTTON")
                trackJson.put(LogKeys.clickAction, "REDIRECT")
                trackJson.put("page_url_parameter", "title=rank")
                trackJson.put("page_url", "show")
                trackJson.put("author_id_str", data.udid)
                EventLogger.instance.trackClick(trackJson)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val intent = Intent(activity, PlayVideoNewActivity::class.java)
            intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, data)
            intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
            intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "rank_page")
            intent.putExtra(PlayVideoNewActivity.activityTag, true)
            intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
            // A blank type is sent as "mock", as on the author-detail path.
            if (data.type.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
            } else {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, data.type)
            }

            // The author id and udid each fall back to the other when blank: a Girl with a blank
            // authorId and udid "u1" sends "u1" for both extras.
            if (data.authorId.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, data.udid)
            } else {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, data.authorId)
            }

            if (data.udid.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, data.authorId)
            } else {
                intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, data.udid)
            }

            intent.putExtra(
                PlayVideoNewActivity.PAGE_URL,
                "rank_page"
            )
            activity.startActivity(intent)
        }
    }
}
