/*
 * Builds a ranking screen for one girl: a tab strip over a ViewPager with one page per rank type.
 * Once the activity exists, loadGirlArgument reads the girl from the arguments and calls
 * setupTabs. setupTabs takes the rank types from remote config when it has any, turns each known
 * type into a title and a GirlRankTabFragment, and binds the indicator to the pager. The titles
 * list and the fragments list are filled together, so tab index i always opens page i.
 */
package lover.heart.date.sweet.sweetdate.profile.ranking

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.example.config.CommonConfig
import com.example.config.base.fragment.BaseFragment
import com.example.config.model.Girl
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

import me.jessyan.autosize.utils.AutoSizeUtils

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class GirlRankFragment : BaseFragment() {
    /**
     * Looked up through requireView on each access, so it throws if the view is not created yet;
     * setupTabs runs only from onActivityCreated, after onCreateView.
     */
    private val pager: ViewPager get() = requireView().findViewById(R.id.pager)
    private val rank_tab: MagicIndicator get() = requireView().findViewById(R.id.rank_tab)

    private var girl: Girl? = null

    /**
     * Defaults used when remote config gives no types; once replaced, a later setupTabs keeps the
     * remote list even if config is empty by then.
     */
    private val rankTypes = mutableListOf<String>("dailyRank", "weeklyRank")
    
    /**
     * These starting titles are cleared and rebuilt by setupTabs, so getRankTitles returns them
     * only before the first setup.
     */
    private var rankTitles = mutableListOf<String>("Daily Rank", "Weekly Rank")

    private var fragments = mutableListOf<Fragment>()

    fun getRankTitles(): List<String> = rankTitles

    private fun setupTabs() {

        val remoteConfigTypes = CommonConfig.getInstance().getRankTypes()
        if (remoteConfigTypes.isNotEmpty()) {
            rankTypes.clear()
            rankTypes.addAll(remoteConfigTypes)
        }

        // Cleared first so that a second setup after the view is recreated does not double the
        // tabs. For example, remote types weeklyRank, monthRank, allRank give the titles Weekly
        // and History and two pages.
        rankTitles.clear()
        fragments.clear()
        for (rankType in rankTypes) {
            when (rankType) {
                "dailyRank" -> {
                    rankTitles.add("Daily")
                }
                "weeklyRank" -> {
                    rankTitles.add("Weekly")
                }
                "allRank" -> {
                    rankTitles.add("History")
                }
                // Other types get neither a title nor a page, as in RankTabFragment.
                else -> continue
            }
            fragments.add(GirlRankTabFragment.GirlRankTabFragmentFactory.newInstance(girl, rankType))
        }

        // With at most the three known types, every page stays alive while swiping.
        pager.offscreenPageLimit = 3
        pager.adapter = TabPagerAdapterAlt(fragments, childFragmentManager)

        rank_tab.setBackgroundResource(R.drawable.round_indicator_bg)


        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return getRankTitles().size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                simplePagerTitleView.setPadding(AutoSizeUtils.dp2px(this@GirlRankFragment.getContext(), 20f), 0, AutoSizeUtils.dp2px(this@GirlRankFragment.getContext(), 20f), 0)
                simplePagerTitleView.text = getRankTitles().get(index)
                simplePagerTitleView.setTextColor(Color.WHITE)
                simplePagerTitleView.setClipColor(Color.WHITE)
                simplePagerTitleView?.setSingleClickListener {
                    pager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 45dp tall with a corner radius of half that, so it draws as a pill
                // shape rather than a thin underline.
                val lineHeight = AutoSizeUtils.dp2px(this@GirlRankFragment.getContext(), 45f)
                indicator.lineHeight = lineHeight.toFloat()
                indicator.roundRadius = (lineHeight / 2).toFloat()
                indicator.setColors(Color.parseColor("#FF7F35E8"))
                return indicator
            }
        }

        rank_tab.navigator = commonNavigator
        ViewPagerHelper.bind(rank_tab, pager)
    }

    fun loadGirlArgument() {
        // The girl is set before setupTabs because each page is created with it; a missing girl
        // entry or missing arguments still builds the tabs, with a null girl.
        arguments?.apply {
            val param_girl = arguments?.getSerializable(ARG_GIRL) as Girl?
            girl = param_girl
            setupTabs()
        } ?: run {
            setupTabs()
        }
    }

    companion object {

        private const val ARG_GIRL = "girl"

        fun getArgKey(): String {
            return ARG_GIRL
        }

        /**
         * Stores the girl, possibly null, under the same key that loadGirlArgument reads.
         */
        fun newInstance(girl: Girl?): GirlRankFragment {
            return GirlRankFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(getArgKey(), girl)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadGirlArgument()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Shown over her page: on the ranking's own background, and taps stay on the ranking.
        return inflater.inflate(R.layout.fragment_rank_tab, container, false).apply {
            setBackgroundResource(R.color.rank_page_bg)
            isClickable = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
