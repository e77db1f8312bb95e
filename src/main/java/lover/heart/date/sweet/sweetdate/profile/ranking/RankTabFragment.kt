/*
 * Shows a ViewPager of ranking lists for one source, with a MagicIndicator tab strip above it.
 * newInstance stores the source in the arguments. onActivityCreated reads it through loadSource,
 * and loadSource then calls initTabs to build the rank keys, titles and RankListFragment pages in
 * matching order. The indicator is bound to the pager, so swipes and tab taps stay in step.
 */
package lover.heart.date.sweet.sweetdate.profile.ranking

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.base.fragment.BaseFragment
import com.example.config.setSingleClickListener
import com.umeet.social.live.chat.R
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import lover.heart.date.sweet.sweetdate.profile.RankActivity
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * 排行榜标签页，每种排行对应一个列表页
 */
class RankTabFragment : BaseFragment() {
    /**
     * Both properties are looked up on every access through requireView, so they throw if used
     * before onCreateView or after the view is destroyed.
     */
    private val pager: ViewPager get() = requireView().findViewById(R.id.pager)
    private val rank_tab: MagicIndicator get() = requireView().findViewById(R.id.rank_tab)

    /**
     * Used when no type argument was stored; it is passed unchanged to every RankListFragment
     * page.
     */
    private var source = "received"
    /**
     * Fallback keys. CommonConfig options replace them when the options are non-empty; otherwise
     * they are kept across initTabs calls.
     */
    private val rankKeys = mutableListOf("dailyRank", "weeklyRank")
    val tabTitles = mutableListOf(
        "Daily Rank",
        "Weekly Rank",
    )
    /**
     * Parallel to tabTitles: index i in each list belongs to the same tab.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    companion object {
        private val TYPE_KEY = "fragment_type"

        fun getTypeKey(): String {
            return TYPE_KEY
        }

        // Stores tabType under TYPE_KEY so that loadSource can read it back as the ranking source.
        fun newInstance(
            tabType: String
        ): RankTabFragment {
            val fragment = RankTabFragment()
            val args = Bundle()
            args.putString(getTypeKey(), tabType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rank_tab, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadSource()
    }

    private fun initTabs() {
        val options = CommonConfig.instance.getOptions()
        if (options.isNotEmpty()) {
            rankKeys.clear()
            rankKeys.addAll(options)

        }
        // Both lists are cleared together, so a repeated call does not append duplicate tabs.
        tabTitles.clear()
        fragments.clear()
        // Only dailyRank, weeklyRank and allRank add a title and a page; other keys are skipped.
        rankKeys.forEach {
            when (it) {
                "dailyRank" -> tabTitles.add("Daily")
                "weeklyRank" -> tabTitles.add("Weekly")
                "allRank" -> tabTitles.add("History")
                else -> return@forEach
            }
            // Example: the options dailyRank, monthRank, allRank give the titles Daily and History
            // and two pages, each built with the same source.
            fragments.add(RankListFragment.newInstance(source, it))
        }
        // Keeps three pages on each side of the current one alive, which covers every page when
        // there are up to four.
        pager.setOffscreenPageLimit(3)
        pager.adapter = TabPagerAdapterAlt(fragments, childFragmentManager)
        rank_tab.setBackgroundResource(R.drawable.round_indicator_bg)
        val commonNavigator = CommonNavigator(context).apply {
            adapter = object : CommonNavigatorAdapter() {

                override fun getCount(): Int = tabTitles.size


                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    // Picks the title text color by the top activity: white inside RankActivity,
                    // the common text color elsewhere.
                    var currAct = App2.AppContext.getTopActivity()
                    ClipPagerTitleView(context).apply {
                        setPadding(
                            AutoSizeUtils.dp2px(this@RankTabFragment.context, 20f), 0,
                            AutoSizeUtils.dp2px(this@RankTabFragment.context, 20f), 0
                        )
                        text = tabTitles[index]
                        if (currAct is RankActivity) {
                            setTextColor(Color.WHITE)
                        } else {
                            setTextColor(ContextCompat.getColor(activity!!, R.color.common_textcolor))
                        }
                        // Color of the part of the title that the sliding indicator covers.
                        clipColor = Color.WHITE
                        // Tapping a title selects its page; the ViewPagerHelper binding then moves
                        // the indicator.
                        setSingleClickListener {
                            pager.setCurrentItem(index)
                        }

                    }.also {
                        return it
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {

                        // The 45 dp value sets the line height, and a radius of half that makes
                        // the ends fully round.
                        val deviceWidth = AutoSizeUtils.dp2px(this@RankTabFragment.context, 45f)
                        lineHeight = deviceWidth.toFloat()
                        roundRadius = (deviceWidth / 2).toFloat()
                        setColors(Color.parseColor("#FF7F35E8"))
                    }
                }

            }
        }
        rank_tab.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so it follows swipes.
        ViewPagerHelper.bind(rank_tab, pager)

    }


    fun loadSource() {
        source = arguments?.getString(TYPE_KEY, "received").toString()
        initTabs()

    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the page fragment references; the adapter holds this same list.
        fragments.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
