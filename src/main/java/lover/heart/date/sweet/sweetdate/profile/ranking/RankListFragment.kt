/*
 * Loads one ranking from the server and splits it: the first three entries fill the fixed top
 * slots, and every later entry becomes a RankAdapter row. The source and period come from the
 * arguments, falling back to "received" and "dailyRank". authorId narrows the request to one girl
 * when a subclass such as GirlRankTabFragment returns one. The request starts in initViews and is
 * disposed with the view; a failure is logged and shown as an empty ranking.
 */
package lover.heart.date.sweet.sweetdate.profile.ranking

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.config.ApiService
import com.example.config.Logger
import com.example.config.base.fragment.BaseFragment
import com.example.config.model.Girl
import com.example.config.model.RankItem
import com.example.other.relation.RelationListActivity
import com.umeet.social.live.chat.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One page of a ranking: the server's list for [source] ("received"/"sent") in the period
 * [rankType], the top three on top and the rest in [RankAdapter] rows. A row's call button opens
 * the video call with that girl ([call]).
 */
open class RankListFragment : BaseFragment() {
    protected var source = "received"
    protected var rankType = "dailyRank"
    private val adapter = RankAdapter(R.layout.item_rank, ArrayList())
    /**
     * Holds the pending server request so that a new load, or the end of the view, can dispose it.
     */
    private var request: Disposable? = null

    /** Ranks the users who sent most to this girl instead of everyone; null for everyone. */
    protected open fun authorId(): String? = null

    override fun getLayoutRes(): Int = R.layout.fragment_rank_list

    override fun initViews() {
        source = arguments?.getString(SOURCE_KEY) ?: source
        rankType = arguments?.getString(RANK_TYPE_KEY) ?: rankType
        val list = requireView().findViewById<RecyclerView>(R.id.rank_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data.getOrNull(position)
            // Only the row's video_call child starts a call; getOrNull skips a click whose
            // position is no longer in the data.
            if (view.id == R.id.video_call && item != null) {
                call(item)
            }
        }
        loadRank()
    }

    /** The video call with the girl of [item], opened as the relation list's call button opens it. */
    protected open fun call(item: RankItem) {
        // The Girl carries the row's fields that the relation list's video call uses, with the
        // row's avatar as her only picture.
        val girl = Girl(item.authorId, item.nickname).apply {
            udid = item.udid
            age = item.age
            locale = item.country
            gender = item.gender
            coinsPerMin = item.coinsPerMin
            avatarList = arrayListOf(Girl.AvatarBean(item.avatar))
        }
        RelationListActivity.onVideoCallClick(requireActivity(), girl)
    }

    private fun loadRank() {
        // A second load drops the first request, so an older reply cannot overwrite a newer list.
        request?.dispose()
        request = ApiService.getApi().getRankList(source, rankType, authorId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showRank(it.data.orEmpty()) }, {
                Logger.error(TAG, "rank $source/$rankType failed", it)
                showRank(emptyList())
            })
    }

    private fun showRank(items: List<RankItem>) {
        // The reply may arrive after the view is gone, and in that case nothing is shown.
        val root = view ?: return
        root.findViewById<TextView>(R.id.rank_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.rank_top).visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        listOf(R.id.rank_top1, R.id.rank_top2, R.id.rank_top3).forEachIndexed { i, id ->
            val top = root.findViewById<View>(id)
            val item = items.getOrNull(i)
            // INVISIBLE keeps an empty slot's space. With two entries, slots one and two are
            // filled and the third stays blank but in place.
            top.visibility = if (item == null) View.INVISIBLE else View.VISIBLE
            if (item != null) {
                top.findViewById<TextView>(R.id.top_position).text = "${i + 1}"
                top.findViewById<TextView>(R.id.top_name).text = item.nickname
                top.findViewById<TextView>(R.id.top_value).text = item.charmValue.toString()
                Glide.with(this).load(item.avatar).placeholder(R.drawable.hunt4).error(R.drawable.hunt4)
                    .into(top.findViewById<ImageView>(R.id.top_avatar))
            }
        }
        // Rows start after the top three: ten entries give seven rows, and three or fewer give
        // none.
        adapter.setList(items.drop(3))
    }

    override fun onDestroyView() {
        // Disposing here keeps a late reply from reaching showRank after the view is gone.
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "RankListFragment"
        const val SOURCE_KEY = "rank_source"
        const val RANK_TYPE_KEY = "rank_type"

        fun newInstance(source: String, rankType: String): RankListFragment =
            RankListFragment().apply {
                arguments = Bundle().apply {
                    putString(SOURCE_KEY, source)
                    putString(RANK_TYPE_KEY, rankType)
                }
            }
    }
}
