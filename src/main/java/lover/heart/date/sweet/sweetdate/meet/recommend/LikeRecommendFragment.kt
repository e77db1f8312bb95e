/*
 * Shows the "like" recommendation list as a two-column grid, using its own layout. showGirls keeps
 * one GirlCardAdapter across loads and swaps its data. A click on a live girl opens her live room
 * with the likeRecommend source; any other girl opens through openGirlDetail. The visibility of
 * the empty_rec_tip view changes with whether the list has data.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.config.config.LiveRoomSources
import com.example.config.model.Girl
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.SpeedGridLayoutManger
import com.example.other.liveroom.message.GirlCardAdapter
import com.umeet.social.live.chat.R
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import me.jessyan.autosize.utils.AutoSizeUtils

class LikeRecommendFragment :
    RecommendBaseFragment() {

    override fun getFragmentType(): FragmentType {
        return FragmentType.LIKE
    }

    companion object {
        fun newInstance(): LikeRecommendFragment {
            return LikeRecommendFragment().also { it.arguments = Bundle() }
        }
    }

    /**
     * Counts the loads that reach the list. The spacing decoration is added on the first one,
     * and again when the list view has none.
     */
    private var loadCount = 0
    /**
     * Null until the first non-empty load creates it, then reused for every later load.
     */
    private var adapter2: GirlCardAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_like_layout
    }

    override fun handleArguments(bundle: Bundle?) {
    }

    override fun getPageName(): String {
        return PageType.LIKE.PAGE
    }

    /**
     * A null or empty list only changes the tip view; the grid keeps its adapter and rows from
     * before.
     */
    override fun showGirls(list: ArrayList<Girl>?) {
        if (!list.isNullOrEmpty()) {
            val empty = view?.findViewById<LinearLayout?>(R.id.empty_rec_tip)
            empty?.visibility = View.VISIBLE
            val recyclerView = view?.findViewById<RecyclerView?>(R.id.recommend_girl_list)
            if (recyclerView != null) {
                // A new two-column vertical grid manager is set on every non-empty load.
                recyclerView.layoutManager =
                    SpeedGridLayoutManger(recyclerView.context, 2, RecyclerView.VERTICAL, false)
                if (adapter2 != null) {
                    // Clearing and then adding replaces the contents of the same adapter instance.
                    // It is attached again only when the list view holds some other adapter, such
                    // as after the view is rebuilt.
                    adapter2!!.data.clear()
                    adapter2!!.addData(list)
                    if (recyclerView.adapter !== adapter2) {
                        recyclerView.adapter = adapter2
                    }
                } else {
                    adapter2 = GirlCardAdapter(R.layout.item_live_room_end_layout, list)
                    adapter2!!.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // Reads the row from the adapter's current data at click time, so it
                            // follows later swaps rather than the list passed in at creation.
                            val girl = adapter.data[position] as Girl
                            if (girl.living) {
                                LiveRoomRouter.openLiveRoom(
                                    girl,
                                    recyclerView.context,
                                    LiveRoomSources.likeRecommend
                                )
                            } else {
                                openGirlDetail(girl, position)
                            }
                        }
                    })


                    recyclerView.adapter = adapter2
                }
                loadCount++
                if (loadCount == 1 || recyclerView.itemDecorationCount == 0) {
                    // Adds 2dp spacing on both axes, converted to pixels against the application
                    // instance.
                    recyclerView.addItemDecoration(
                        SpaceItemDecoration(

                            AutoSizeUtils.dp2px(App.instance, 2f),
                            AutoSizeUtils.dp2px(App.instance, 2f)
                        )
                    )
                }
            }
        } else {
            val tip = view?.findViewById<LinearLayout?>(R.id.empty_rec_tip)
            tip?.visibility = View.GONE
        }
    }

}
