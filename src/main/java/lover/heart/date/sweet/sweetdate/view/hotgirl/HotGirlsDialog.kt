/*
 * Shows a full-screen dialog with a horizontal list of Girl entries, first passed in through the
 * arguments bundle. Each entry can open a profile, a chat or a video-call screen. The list lives
 * in a HotGirlAdapter created with the fragment; initArguments fills it, and initView wires the
 * list listeners and the close, refresh and confirm controls. Video players sit in the shared
 * PlayerHolder.playerCache: scrolling releases this dialog's off-screen players, refresh and
 * onDestroy clear the cache, and onPause and onResume pause and resume it. Confirm sends the
 * listed author ids to the server and may open a chat from the returned uri.
 */
package lover.heart.date.sweet.sweetdate.view.hotgirl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.App2
import com.example.config.Logger
import com.example.config.ToastUtil
import com.example.config.config.RoutePaths
import com.example.config.dialog.BaseDialogFragment
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.CommonResponseT
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.model.HotGirlModel
import com.example.config.ApiService
import com.example.config.player.PlayerHolder
import com.example.config.setSingleClickListener
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.play.PlayVideoNewActivity
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.view.hotgirl.adapter.HotGirlAdapter
import org.json.JSONObject

class HotGirlsDialog : BaseDialogFragment() {
    /**
     * Created with the fragment, so initArguments can fill it before initView attaches it to the
     * RecyclerView.
     */
    val adapter: HotGirlAdapter = HotGirlAdapter(com.umeet.social.live.chat.R.layout.item_hot_girl_layout, null)

    companion object {
        // The list is stored as a Serializable under "ARG_PARAMS", and initArguments reads it back
        // with the same key, so the two keys must match.
        fun newInstance(girls: ArrayList<Girl>) : HotGirlsDialog {
            val fragment = HotGirlsDialog()

            val bundle = Bundle()
            bundle.putSerializable("ARG_PARAMS", girls)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int =
        com.umeet.social.live.chat.R.layout.hot_girls_dialog_layout

    /**
     * The dialog height is the full window height, read through the application context.
     */
    override fun getHeight(): Int =
        com.example.config.SystemUtil.getWindowHeight(App2.AppContext.getContext())

    override fun getWidth(): Int =
        ViewGroup.LayoutParams.MATCH_PARENT

    override fun initArguments(arguments: Bundle?) {
        if (arguments != null) {
            adapter.data.clear()
            // Expects the ArrayList stored by newInstance; the element type is not checked at
            // runtime.
            val models = arguments.getSerializable("ARG_PARAMS") as MutableList<Girl>
            adapter.setNewInstance(models)
        }
    }

    override fun initView() {
        val mClose = view?.findViewById<ImageView>(R.id.iv_hot_girl_dialog_close)
        if (mClose != null) {
            mClose.setSingleClickListener { dismiss() }
        }

        val recyclerView: RecyclerView? = view?.findViewById(R.id.rv_hot_girl_list)
        if (recyclerView != null) {
            // The scroll listener below casts layoutManager to LinearLayoutManager, so this
            // manager type must stay a LinearLayoutManager or a subclass.
            recyclerView!!.setLayoutManager(LinearLayoutManager(recyclerView!!.getContext(), LinearLayoutManager.HORIZONTAL, false))
            adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A negative position means the holder no longer maps to an adapter item, so
                    // the click is dropped.
                    if (position < 0)
                        return
                    val girl = adapter.data[position] as Girl
                    // Only the call and message child views act; clicks from any other child id
                    // are ignored.
                    when (view.id) {
                        com.umeet.social.live.chat.R.id.iv_hot_girl_call -> startVideoCall(girl)
                        com.umeet.social.live.chat.R.id.iv_hot_girl_message -> openChat(girl)
                    }
                }
            })

            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val girl = adapter.data[position] as Girl
                    openAuthorDetail(girl)
                }
            })
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on every scroll state change and compares each cached player's playPosition
                // with the visible window. Example: items 2 to 4 are visible, so a dialog player
                // at position 0 is released and one at 3 is kept.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (PlayerHolder.playerCache.players.size >= 0) {
                        val map = PlayerHolder.playerCache.players
                        // Keys are collected here and deleted after the loop, so the key set is
                        // not changed while it is being iterated.
                        val removes = ArrayList<String>()
                        for (key in map.keys) {
                            val player = map[key]
                            val position = player!!.playPosition
                            val tag = player.playTag
                            // Only players tagged for this dialog are touched; players from other
                            // screens in the shared cache stay alive.
                            if (tag == "HotGirlDialogAdapter") {
                                // release players whose item scrolled out of sight
                                if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
                                    PlayerHolder.playerCache.removePlayer(key)
                                    removes.add(key)
                                }
                            }
                        }
                        if (removes.size > 0) {
                            for (remove in removes) {
                                // The key is also dropped from the map directly, after
                                // removePlayer has handled it.
                                map.remove(remove)
                            }
                            // Once anything has been released, the adapter also releases its
                            // visible players.
                            adapter.releaseVisiblePlayers()
                        }
                    }
                }
            })
            // The adapter is attached only after its click and scroll listeners are in place.
            recyclerView!!.setAdapter(adapter)
        }

        val mTvRefresh = view?.findViewById<AppCompatTextView>(R.id.tv_hot_girl_dialog_refresh)
        if (mTvRefresh != null) {
            mTvRefresh.setSingleClickListener {
                // Refresh fetches a new list. A null itemList changes nothing, an empty list
                // closes the dialog, and a non-empty one replaces the shown entries.
                ApiService.fetchHotGirls(object : Observer<GirlList> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(girlList: GirlList) {
                        val girls = girlList.itemList ?: return
                        if (girls.isEmpty()) {
                            // If dismiss throws, the exception is printed instead of escaping the
                            // callback.
                            try {
                                dismiss()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // Cached players are cleared before the data swap, so no player stays
                            // bound to a position that now holds a different entry.
                            PlayerHolder.playerCache.clearPlayers()
                            adapter.data.clear()
                            adapter.setNewInstance(girls)
                        }
                    }

                    // Failures are only printed, and the current list stays on screen.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {}
                })
            }
        }

        val mTvConfirm = view?.findViewById<AppCompatTextView>(R.id.tv_hot_girl_dialog_confirm)
        if (mTvConfirm != null) {
            mTvConfirm.setSingleClickListener {
                // Builds a comma-separated list of authorIds, with no comma after the last one.
                // Ids "a", "b", "c" give "a,b,c"; an empty list gives ""; a null authorId is
                // appended as "null".
                val stringBuffer = StringBuffer()
                for ((position, girl) in adapter.data.withIndex()) {
                    stringBuffer.append(girl.authorId + if (position == adapter.data.size - 1) "" else ",")
                }
                // The request runs on the io scheduler and the result is handled on the main
                // thread. Errors go to PrintStackTraceConsumer, so the dialog stays open when the
                // request fails.
                ApiService.getApi().pushGirlUdids(stringBuffer.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<CommonResponseT<HotGirlModel>> {
                    if (it.`data` != null && it.`data`!!.uri != null) {
                        val uri = Uri.parse(it.`data`!!.uri)
                        // A missing query parameter becomes "-1", which the branches below treat
                        // as absent.
                        val userId = uri.getQueryParameter("userId") ?: "-1"
                        val authorId = uri.getQueryParameter("authorId") ?: "-1"
                        val path = uri.path
                        Logger.log("HotGirlsDialog", "$path")
                        // Only the message route opens a chat. userId wins over authorId, and the
                        // chosen value fills both the id and udid keys. Example: the message path
                        // with only authorId=42 opens the chat for 42, and with neither parameter
                        // a toast is shown.
                        if (path == RoutePaths.messagePath) {
                            if (userId != "-1") {
                                var intent: Intent? = null
                                intent = Intent(activity, ChatDetailActivity::class.java)
                                val bundle = Bundle()
                                bundle.putString(ChatDetailActivity.getIdKey(), userId)
                                bundle.putString(ChatDetailActivity.getUdidKey(), userId)
                                intent!!.putExtras(bundle)
                                activity?.startActivity(intent)
                            }else if(authorId != "-1"){
                                var intent: Intent? = null
                                intent = Intent(activity, ChatDetailActivity::class.java)
                                val bundle = Bundle()
                                bundle.putString(ChatDetailActivity.getIdKey(), authorId)
                                bundle.putString(ChatDetailActivity.getUdidKey(), authorId)
                                intent!!.putExtras(bundle)
                                activity?.startActivity(intent)
                            }else {//errorGid
                                ToastUtil.showShort("Wrong girl id")
                            }
                        }
                        // Once a uri has been handled, a top HomeActivity leads only to a dismiss.
                        // Otherwise the host activity is finished, or the dialog is dismissed if
                        // there is none.
                        if (App2.AppContext.getTopActivity() is HomeActivity) {
                            dismiss()
                        } else if (activity != null) {
                            activity!!.finish()
                        } else {
                            dismiss()
                        }
                    } else {
                        // A response without data or without a uri just closes the dialog.
                        dismiss()
                    }
                }, PrintStackTraceConsumer)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes authorId and udid under separate keys, the first avatar url or null, the whole Girl
     * object, and a fixed "female" gender.
     */
    private fun openChat(girl: Girl) {
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getIdKey(), girl.authorId)
        bundle.putString(ChatDetailActivity.getUdidKey(), girl.udid)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.firstOrNull()?.url)
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), girl)
        bundle.putString(ChatDetailActivity.getTypeKey(), girl.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun openAuthorDetail(girl: Girl) {
        val bundle = Bundle()
        // A blank authorId falls back to udid, and a blank type is sent as "mock" further down.
        if(girl.authorId.isNullOrBlank()){
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.udid)
        }else{
            bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, girl.authorId)
        }
        bundle.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, girl.udid)
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, girl.avatarList?.firstOrNull()?.url)
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, girl.nickname)
        if(girl.type.isNullOrBlank()){
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, "mock")
        }else{
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, girl.type)
        }
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Logs the click first; if building or sending the JSON fails, the error is printed and the
     * call screen still opens.
     */
    private fun startVideoCall(girl: Girl) {
        try {
            val json = JSONObject()
            json.put(LogKeys.clickName, "video_call")
            json.put(LogKeys.clickElement, "BUTTON")
            json.put(LogKeys.clickAction, "REDIRECT")
            json.put("page_url", "show")
            json.put("author_id_str", girl.udid)
            EventLogger.instance.trackClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = Intent(context, PlayVideoNewActivity::class.java)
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
        // authorId and udid each fall back to the other when blank, so both extras get a value if
        // either field is set.
        if(girl.authorId.isNullOrBlank()){
            intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.udid)
        }else{
            intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.authorId)
        }
        if(girl.udid.isNullOrBlank() ){
            intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, girl.authorId)
        }else{
            intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, girl.udid)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The player show type is set globally here and reset to SCREEN_TYPE_DEFAULT in onDestroy,
        // so it affects all players until the dialog is destroyed.
        GSYVideoType.setShowType(-4)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter's players and empties the shared cache before the global show type
        // is restored.
        adapter.releaseVisiblePlayers()
        PlayerHolder.playerCache.clearPlayers()
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused while the dialog is not in the foreground and resumed in onResume.
        PlayerHolder.playerCache.pauseAll()
    }

    override fun onResume() {
        super.onResume()
        PlayerHolder.playerCache.resumeAll()
    }
}
