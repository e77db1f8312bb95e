/*
 * Shows a live room's audience as a vertical list inside a pull-to-refresh layout. newInstance
 * packs the arguments, and onCreate reads them back. Once the view exists, setupList attaches the
 * adapter and fills it from the EnterLive snapshot without any request. A swipe calls onRefresh,
 * which queries the API on an IO thread and passes the reply to showUserList on the main thread.
 * View lookups go through the nullable view, so a reply that arrives after the view is destroyed
 * skips the view updates.
 */
package com.brasabex.video.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.config.CommonConfig
import com.example.config.base.fragment.BaseFragment
import com.example.config.config.RoomModeKeys
import com.example.config.model.liveroom.EnterLive
import com.example.config.model.liveroom.LiveUserList
import com.example.config.model.liveroom.UserInfo
import com.example.config.ApiService
import com.example.other.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AudienceListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var showType: String? = null
    private var roomId: String? = null
    private var enterLive: EnterLive? = null
    private var roomType: String? = null
    /**
     * Built once with the fragment, so it outlives view recreation; setupList attaches this same
     * instance to each new RecyclerView.
     */
    private var adapter: UserListAdapter? = UserListAdapter(R.layout.item_audience_list_layout, null)

    companion object {
        // These keys must match the ones onCreate reads; the EnterLive travels as a Serializable
        // and comes back through a cast.
        fun newInstance(item: EnterLive, param: String, roomId: String, roomType: String) = AudienceListFragment().apply {
            arguments = Bundle().apply {
                putString("SHOW_TYPE", param)
                putString("ROOM_ID", roomId)
                putSerializable("ARG_DATA", item)
                putString("ARG_ROOM_TYPE", roomType)
            }
        }
    }

    private fun showUserList(data: LiveUserList?) {
        // Stopping the spinner first ensures every successful reply ends the refresh, whatever the
        // list contains.
        view?.findViewById<SwipeRefreshLayout>(R.id.common_refresh)?.isRefreshing = false
        val list = data?.liveUserList
        adapter?.data?.clear()
        adapter?.notifyDataSetChanged()
        if (list != null) {
            // The adapter's data is cleared on every reply; an empty or null reply leaves it empty
            // and shows the tip.
            if (list.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.common_empty_tip)?.visibility = View.GONE
                adapter?.data?.clear()
                adapter?.addData(list)
            } else {
                view?.findViewById<TextView>(R.id.common_empty_tip)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<TextView>(R.id.common_empty_tip)?.visibility = View.VISIBLE
        }
    }

    fun loadUserList() {
        // Multi-room mode ignores roomId and showType and queries the room id held in
        // CommonConfig; both branches pass the same 0 and 50 paging arguments.
        if (roomType == RoomModeKeys.multRoom) {
            ApiService.getApi().multLiveUserList(CommonConfig.getInstance().multLiveRoomId, 0, 50)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showUserList(it)
                    }, {
                        // On failure only the spinner is cleared, so the list keeps whatever it
                        // showed before.
                        view?.findViewById<SwipeRefreshLayout>(R.id.common_refresh)?.isRefreshing = false
                        it.printStackTrace()
                    })
        } else {
            // With a null roomId no request is made and the refresh indicator is left as it is.
            roomId?.let {
                ApiService.getApi().liveUserList(it, 0, 50, showType)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            showUserList(it)
                        }, {
                            view?.findViewById<SwipeRefreshLayout>(R.id.common_refresh)?.isRefreshing = false
                            it.printStackTrace()
                        })

            }
        }
    }


    /**
     * Depends on an inflated view, since requireView throws otherwise; onActivityCreated provides
     * that order.
     */
    fun setupList() {
        view?.findViewById<SwipeRefreshLayout>(R.id.common_refresh)?.setOnRefreshListener(this)
        view?.findViewById<RecyclerView>(R.id.common_list)?.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@AudienceListFragment.adapter
            // The loading bar is hidden at once because the first contents come from the snapshot
            // rather than a request.
            requireView().findViewById<ProgressBar>(R.id.common_loading_progress).visibility = View.GONE
            // "buy" picks the snapshot's buyer list; any other showType, including null, picks its
            // general user list.
            if (showType == "buy") {
                // A null enterLive leaves the list empty and the empty tip unchanged.
                enterLive?.run {
                    if (!liveBuyUserList.isNullOrEmpty()) {
                        this@AudienceListFragment.adapter?.data?.clear()
                        this@AudienceListFragment.adapter?.addData(liveBuyUserList as MutableList<UserInfo>)
                    } else {
                        requireView().findViewById<TextView>(R.id.common_empty_tip)?.visibility = View.VISIBLE
                    }
                }
            } else {
                enterLive?.run {
                    if (!liveUserList.isNullOrEmpty()) {
                        this@AudienceListFragment.adapter?.data?.clear()
                        this@AudienceListFragment.adapter?.addData(liveUserList as MutableList<UserInfo>)
                    } else {
                        requireView().findViewById<TextView>(R.id.common_empty_tip)?.visibility = View.VISIBLE
                    }
                }
            }
        }

    }

    /**
     * A swipe replaces the snapshot contents with the server's current list.
     */
    override fun onRefresh() {
        loadUserList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            showType = getString("SHOW_TYPE")
            roomId = getString("ROOM_ID")
            // The cast to a non-null EnterLive throws if ARG_DATA is absent, so instances must
            // come from newInstance.
            enterLive = getSerializable("ARG_DATA") as EnterLive
            roomType = getString("ARG_ROOM_TYPE")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audience_list, container, false)
    }

}
