package lover.heart.date.sweet.sweetdate.profile.ranking

import android.os.Bundle
import com.example.config.BusAction
import com.example.config.model.Girl
import com.example.config.model.RankItem
import com.hwangjr.rxbus.RxBus

/** One period of a girl's own ranking: the users who sent most to her in [rankType]. */
class GirlRankTabFragment : RankListFragment() {

    override fun authorId(): String? = (arguments?.getSerializable(GIRL_KEY) as? Girl)?.authorId

    /** A row's call button calls her: her page, under this ranking, answers RANK_TO_VIDEO_CALL. */
    override fun call(item: RankItem) {
        RxBus.get().post(BusAction.RANK_TO_VIDEO_CALL, authorId().orEmpty())
    }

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
