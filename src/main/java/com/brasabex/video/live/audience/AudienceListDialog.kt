/*
 * Shows the audience of a live room in a bottom sheet, with one swipeable tab per list and each
 * tab an AudienceListFragment. create() packs an EnterLive and a room type into arguments, and
 * initArguments reads them back. initView fills the parallel tabTitles and tabFragments lists from
 * that data. setupViewPager then builds a ViewPager and a MagicIndicator tab strip from the same
 * lists, so both must stay the same length and in the same order. onStart keeps the sheet fully
 * expanded. An RxBus event can also close the dialog.
 */
package com.brasabex.video.live.audience

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.example.config.config.RoomModeKeys
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.liveroom.EnterLive
import com.example.config.setSingleClickListener
import com.example.other.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class AudienceListDialog : BaseBottomSheetDialog() {
    /**
     * The room data from arguments. While it is null, initView adds no tabs.
     */
    private var enterLive: EnterLive? = null
    /**
     * Falls back to single-room mode when no room type was supplied.
     */
    private var roomType: String = RoomModeKeys.singleRoom

    companion object {
        fun create(item: EnterLive, roomType: String): AudienceListDialog {
            return AudienceListDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("ARG_PARAMS", item)
                    putString("ARG_ROOM_TYPE", roomType)
                }
            }
        }

    }

    /**
     * Reports RxBus as enabled to the base dialog. close() below is an RxBus subscriber.
     */
    override fun isRxBusEnabled(): Boolean {
        return true;
    }

    override fun getLayoutId(): Int {
        return R.layout.audience_list_dialog_layout
    }

    override fun initArguments(arguments: Bundle?) {
        arguments?.let {
            // Expects ARG_PARAMS to hold an EnterLive, as create() supplies. If the value is
            // missing, the non-null cast throws.
            enterLive = it.getSerializable("ARG_PARAMS") as EnterLive
            roomType = it.getString("ARG_ROOM_TYPE") ?: RoomModeKeys.singleRoom
        }
    }

    override fun initView() {
        view?.findViewById<ImageView>(R.id.iv_close)?.let { iv->
            iv.setSingleClickListener {
                dismiss()
            }
        }

        // Both lists are cleared first, so calling initView again rebuilds the tabs instead of
        // adding duplicates.
        enterLive?.let {list->
            tabTitles.clear()
            tabFragments.clear()


            // A multi-room shows a single "All Users" tab. The empty second argument goes with All
            // Users, and "buy" goes with Paid Users. A null roomId is passed as the string "null".
            if (roomType==RoomModeKeys.multRoom){
                tabTitles.add("All Users")
                tabFragments.add(AudienceListFragment.newInstance(list, "",list.roomInfo?.roomId.toString(),roomType))
            }else{
                // In single-room mode the tab order depends on buyers. With no buyers, All Users
                // comes first. With any buyers, Paid Users comes first, so it becomes page 0,
                // which the ViewPager shows first.
                if (list.liveBuyUserList.isNullOrEmpty()) {
                    tabTitles.add("All Users")
                    tabTitles.add("Paid Users")
                    tabFragments.add(AudienceListFragment.newInstance(list, "",list.roomInfo?.roomId.toString(),roomType))
                    tabFragments.add(
                        AudienceListFragment.newInstance(
                            list,
                            "buy",list.roomInfo?.roomId.toString(),roomType
                        )
                    )
                } else {
                    tabTitles.add("Paid Users")
                    tabTitles.add("All Users")
                    tabFragments.add(
                        AudienceListFragment.newInstance(
                            list,
                            "buy",list.roomInfo?.roomId.toString(),roomType
                        )
                    )
                    tabFragments.add(AudienceListFragment.newInstance(list, "",list.roomInfo?.roomId.toString(),roomType))
                }
            }
        }

        setupViewPager()

    }

    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    /**
     * onStart can run each time the dialog is shown again. The old callback is removed before a
     * new one is added, so callbacks never pile up.
     */
    override fun onStart() {
        super.onStart()
        // 获取 BottomSheetBehavior
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // 设置滑动状态的回调
        sheetCallback?.let { behavior.removeBottomSheetCallback(it) }
        // Every drag is answered by setting STATE_EXPANDED again, so the sheet can't be swiped
        // down. Closing goes through iv_close or the RxBus event.
        sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }.also { behavior.addBottomSheetCallback(it) }

    }

    /**
     * Read by the indicator adapter for both the tab count and the title text, so its indices must
     * line up with tabFragments.
     */
    val tabTitles = mutableListOf<String>()
    private val tabFragments = mutableListOf<Fragment>()

    /**
     * Closes the dialog on the main thread for any event under this exact tag spelling. The
     * command string is ignored.
     */
    @Subscribe(tags = [Tag("ClOSE_AUDIENCE_DISALOG")], thread = EventThread.MAIN_THREAD)
    fun close(command : String){
        dismiss()
    }

    /**
     * The pager takes its pages from tabFragments, and the indicator takes its count and titles
     * from tabTitles. An offscreen limit of 2 keeps the neighbouring tab fragments alive while
     * paging. The child fragment manager is used because the pages are nested inside this dialog
     * fragment.
     */
    fun setupViewPager() {


        view?.findViewById<ViewPager>(R.id.audience_pager)?.adapter =
            FragmentListPagerAdapter(tabFragments, childFragmentManager)
        view?.findViewById<ViewPager>(R.id.audience_pager)
            ?.setOffscreenPageLimit(2)


        val magicIndicator =
            view?.findViewById<MagicIndicator>(R.id.audience_indicator)

        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            // Tapping a title moves the pager to the same index. For example, with buyers present,
            // tapping index 1 shows "All Users".
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = tabTitles[index]
                simplePagerTitleView.normalColor = Color.parseColor("#FFFFD6D6")
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.textSize = 20.0f
                simplePagerTitleView.setSingleClickListener {
                    this@AudienceListDialog.view?.findViewById<ViewPager>(R.id.audience_pager)
                        ?.setCurrentItem(index)
                }
                return simplePagerTitleView

            }

            // The indicator line is 20dp wide and 5dp high, sits 5dp above the bottom and has 3dp
            // corners. It accelerates at the start of a move and decelerates at the end.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.setYOffset(UIUtil.dip2px(context, 5.0).toFloat())
                indicator.setLineHeight(UIUtil.dip2px(context, 5.0).toFloat())
                indicator.setLineWidth(UIUtil.dip2px(context, 20.0).toFloat())
                indicator.setRoundRadius(UIUtil.dip2px(context, 3.0).toFloat())
                indicator.setStartInterpolator(AccelerateInterpolator())
                indicator.setEndInterpolator(DecelerateInterpolator(2.0f))
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }
        magicIndicator?.setNavigator(commonNavigator)
        // Styling is applied only when a title container exists. It puts the recommend_tab_line
        // drawable between tabs, inset 25dp at each end.
        val titleContainer = commonNavigator.titleContainer
        if (titleContainer != null) {
            titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            titleContainer.dividerPadding =
                UIUtil.dip2px(titleContainer.getContext(), 25.0)
            titleContainer.dividerDrawable = titleContainer.resources.getDrawable(
                R.drawable.recommend_tab_line,
                activity?.getTheme()
            )
        }

        // Binds the two views so the indicator follows the pager's scrolling and selected page.
        ViewPagerHelper.bind(
            view?.findViewById(R.id.audience_indicator),
            view?.findViewById(R.id.audience_pager)
        )

    }


}
