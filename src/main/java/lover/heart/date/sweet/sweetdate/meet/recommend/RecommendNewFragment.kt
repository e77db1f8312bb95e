package lover.heart.date.sweet.sweetdate.meet.recommend

import android.os.Bundle

/** The NEW tab of the meet screen: the newest girls, locked for users without VIP. */
class RecommendNewFragment : RecommendBaseFragment() {

    override fun getFragmentType(): FragmentType = FragmentType.NEW

    override fun handleArguments(arguments: Bundle?) {
    }

    override fun getPageName(): String = PageType.NEW.PAGE

    companion object {
        fun newInstance(): RecommendNewFragment = RecommendNewFragment().also { it.arguments = Bundle() }
    }
}
