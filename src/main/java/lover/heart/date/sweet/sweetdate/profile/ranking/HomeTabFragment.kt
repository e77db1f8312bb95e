/*
 * Shows two ranking lists, received and sent, as pages of a ViewPager under a tab strip. On
 * onActivityCreated, setupIndicator first applies the status bar style to the tab strip, and then
 * setupPager builds the adapter and the navigator and binds them together. The titles list and the
 * page list are matched only by index: Charming Girl opens the received page and Handsome Richer
 * opens the sent page. The tab count comes from titles, so both lists must keep the same length
 * and order.
 */
package lover.heart.date.sweet.sweetdate.profile.ranking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.example.config.StatusBarUtils
import com.example.config.base.fragment.BaseFragment
import com.example.config.setSingleClickListener
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.umeet.social.live.chat.R

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class HomeTabFragment : BaseFragment() {
    /**
     * Found on each access through requireView, so it is valid only between onCreateView and
     * onDestroyView.
     */
    private val rank_pager: ViewPager get() = requireView().findViewById(R.id.rank_pager)
    private val rank_tab: MagicIndicator get() = requireView().findViewById(R.id.rank_tab)

    companion object {
        fun newInstance(): HomeTabFragment {
            return HomeTabFragment()
        }
    }

    private val titles = mutableListOf<String>("Charming Girl","Handsome Richer")

    fun getTitles(): List<String> = titles

    fun setupPager() {

        // Pages are built fresh on each setup and given to the child fragment manager through the
        // adapter.
        rank_pager.adapter = TabPagerAdapter(
            mutableListOf<Fragment>(
                RankTabFragment.newInstance("received"),
                RankTabFragment.newInstance("sent")
            ), childFragmentManager
        )

        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return getTitles().size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: SimplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = getTitles().get(index)
                // activity!! throws if the fragment is detached when the titles are built. The
                // normal and selected colors are equal, so the selected tab is not marked by
                // color.
                simplePagerTitleView.normalColor = ContextCompat.getColor(this@HomeTabFragment.activity!!,R.color.common_textcolor)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(this@HomeTabFragment.activity!!,R.color.common_textcolor)
                simplePagerTitleView.setTextSize(20f)

                // Tapping a title moves the pager; ViewPagerHelper then moves the indicator to
                // match.
                simplePagerTitleView?.setSingleClickListener{
                    rank_pager.currentItem = index
                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // Mode 2 is the library's exact-width mode, so the line uses the fixed 20dp
                // lineWidth rather than the width of the title.
                linePagerIndicator.mode = 2
                linePagerIndicator.yOffset = UIUtil.dip2px(context, 5.0).toFloat()
                linePagerIndicator.lineHeight = UIUtil.dip2px(context, 5.0).toFloat()
                linePagerIndicator.lineWidth = UIUtil.dip2px(context, 20.0).toFloat()
                linePagerIndicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                // Different interpolators for the start and end edges make the line stretch and
                // shrink as it slides between tabs.
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                linePagerIndicator.setColors(ContextCompat.getColor(this@HomeTabFragment.activity!!,R.color.common_textcolor))
                return linePagerIndicator
            }
        }
        rank_tab.navigator = commonNavigator
        ViewPagerHelper.bind(rank_tab, rank_pager)

    }

    fun setupIndicator(){
        // The status bar style is applied only while the fragment is attached to an activity; the
        // pager is set up either way.
        activity?.apply {
            StatusBarUtils.applyStatusBarStyle(this, rank_tab)
        }
        setupPager()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the view lookups in setupPager succeed.
        setupIndicator()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_tab_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
