package lover.heart.date.sweet.sweetdate.profile.ranking

import android.os.Bundle
import com.example.config.model.Girl

/** One period of a girl's own ranking: the users who sent most to her in [rankType]. */
class GirlRankTabFragment : RankListFragment() {

    override fun authorId(): String? = (arguments?.getSerializable(GIRL_KEY) as? Girl)?.authorId

    object GirlRankTabFragmentFactory {
        fun newInstance(girl: Girl?, rankType: String): GirlRankTabFragment =
            GirlRankTabFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(GIRL_KEY, girl)
                    putString(SOURCE_KEY, "sent")
                    putString(RANK_TYPE_KEY, rankType)
                }
            }
    }

    companion object {
        private const val GIRL_KEY = "rank_girl"
    }
}
