/*
 * Shows a one-girl-per-page vertical feed on a snapping RecyclerView whose inner adapter reads the
 * fragment's girls list. onCreate fills that list from the arguments, and onViewCreated wires up
 * the list and picks the start page. playAt builds and starts a page's player when scrolling
 * settles, after the first layout, and when the first girls arrive. playingPosition keeps playAt
 * from restarting the page in view. Pause, resume and destroy act on the shared GSYVideoManager
 * and reset that field.
 */
package com.example.other.newplay.play.vertical

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.LocaleFormatter
import com.example.config.base.fragment.BaseFragment
import com.example.config.dialog.ReportDialog
import com.example.config.model.Girl
import com.example.config.setSingleClickListener
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.play.PlayVideoNewActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * The vertical video feed: one girl a page, starting at the girl tapped in the list that was
 * handed in. The page in view plays her first video; the presenter pages in more hot girls at the
 * end. Each page has her rating, profile, chat, gift, call and report buttons.
 */
class PlayVerticalFragment : BaseFragment(), PlayView {

    /**
     * Set in onCreate; being lateinit, a call to loadGirls or sendGift before that throws.
     */
    override lateinit var presenter: PlayPresenterContract
    /**
     * Shared with GirlPageAdapter as its data; entries are only added, never removed, so an index
     * here is also the adapter position of that girl's page.
     */
    private val girls = ArrayList<Girl>()
    private val adapter = GirlPageAdapter()
    /**
     * -1 means nothing plays; onResume and onDestroyView set it back to -1 so the next playAt call
     * is not skipped as a repeat.
     */
    private var playingPosition = -1
    private val list: RecyclerView? get() = view?.findViewById(R.id.list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PlayPresenter(this)
        @Suppress("UNCHECKED_CAST")
        // The list's party banner is a card, not a girl: the feed leaves it out.
        (arguments?.getSerializable(KEY_GIRL_LIST) as? ArrayList<Girl>)?.let { list -> girls.addAll(list.filter { !it.isBanner }) }
        // Used when the list argument is missing or held only banners: the feed then has just the
        // tapped girl.
        if (girls.isEmpty()) (arguments?.getSerializable(KEY_GIRL) as? Girl)?.let { girls.add(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_play_vertical, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = list ?: return
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        // Snapping settles every scroll on one whole page, which is what lets
        // findFirstCompletelyVisibleItemPosition name the page in view once scrolling is idle.
        PagerSnapHelper().attachToRecyclerView(rv)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // If no item is fully visible this returns RecyclerView.NO_POSITION (-1),
                    // which playAt rejects.
                    playAt(layoutManager.findFirstCompletelyVisibleItemPosition())
                }
            }
        })
        val tapped = arguments?.getSerializable(KEY_GIRL) as? Girl
        // Prefers the tapped girl's index, else the KEY_POSITION argument clamped into range: 7
        // with 5 girls gives 4, and with no girls the range collapses to 0..0, so start is 0.
        val start = girls.indexOfFirst { it.authorId == tapped?.authorId }.takeIf { it >= 0 }
            ?: (arguments?.getInt(KEY_POSITION, 0) ?: 0).coerceIn(0, (girls.size - 1).coerceAtLeast(0))
        rv.scrollToPosition(start)
        // Posted so it runs after layout: before that, findViewHolderForAdapterPosition finds no
        // holder and playAt would return without playing.
        rv.post { playAt(start) }
        // With an empty feed start was 0 and playAt returned at once; appendGirls plays page 0
        // when the first girls arrive.
        if (girls.isEmpty()) presenter.loadGirls()
    }

    /** Plays the page at [position]; the page before stops. Near the end the next page loads. */
    fun playAt(position: Int) {
        if (position < 0 || position >= girls.size || position == playingPosition) return
        // A page not laid out yet returns here before playingPosition changes, so a later call for
        // the same position still gets through.
        val holder = list?.findViewHolderForAdapterPosition(position) as? VideoViewHolder ?: return
        playingPosition = position
        val url = girls[position].resourceList?.firstOrNull()?.playUrlList?.firstOrNull()
        holder.videoOption.setUrl(url).setPlayTag(TAG).setLooping(true).setCacheWithPlay(false).build(holder.playerView)
        holder.playerView.startPlayLogic()
        // Loads more when this is one of the last two pages: with 10 girls, positions 8 and 9 ask
        // the presenter; repeated answers are dropped by appendGirls.
        if (position >= girls.size - 2) presenter.loadGirls()
    }

    /** The index of the girl whose video plays, -1 before any plays. */
    fun getPlayingPosition(): Int = playingPosition

    override fun showError() {
    }

    override fun showGirls(girls: MutableList<Girl>) {
        appendGirls(girls)
    }

    /** Adds the girls not in the feed yet. */
    override fun appendGirls(girls: MutableList<Girl>) {
        // Girls are matched by authorId: feed A, B plus incoming B, C adds only C, inserted at
        // position 2 with count 1.
        val known = this.girls.map { it.authorId }.toSet()
        val added = girls.filter { it.authorId !in known }
        if (added.isEmpty()) return
        val start = this.girls.size
        this.girls.addAll(added)
        adapter.notifyItemRangeInserted(start, added.size)
        // A start of 0 means the feed was empty and nothing plays yet; posting waits for the
        // inserted rows to be laid out.
        if (start == 0) list?.post { playAt(0) }
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.instance().pause()
    }

    /** The page's player goes on; if another screen's player took the manager, the page plays again. */
    override fun onResume() {
        super.onResume()
        val position = playingPosition
        val holder = list?.findViewHolderForAdapterPosition(position) as? VideoViewHolder
        // The manager's listener is the player it drives now; if that is this page's player,
        // nothing else played in between, so it simply resumes.
        if (holder != null && GSYVideoManager.instance().listener() === holder.playerView) {
            GSYVideoManager.instance().start()
        } else if (position >= 0) {
            // Cleared first so playAt does not skip the same position; playAt then rebuilds and
            // restarts the page's player.
            playingPosition = -1
            playAt(position)
        }
    }

    override fun onDestroyView() {
        // Players are released while their views still exist, and the reset lets playAt run on the
        // next view's first page.
        GSYVideoManager.releaseAllVideos()
        playingPosition = -1
        super.onDestroyView()
    }

    /**
     * Falls back to udid, then to an empty string, when authorId is null or blank.
     */
    private fun authorIdOf(girl: Girl): String = if (girl.authorId.isNullOrBlank()) girl.udid ?: "" else girl.authorId

    private fun openProfile(girl: Girl) {
        val bundle = Bundle()
        bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, authorIdOf(girl))
        bundle.putString(AuthorFragment.ARG_AUTHOR_UDID_KEY, girl.udid)
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, girl.avatarList?.getOrNull(0)?.url)
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, girl.nickname)
        bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, if (girl.type.isNullOrBlank()) "mock" else girl.type)
        startActivity(Intent(context, AuthorDetailActivity::class.java).putExtras(bundle))
    }

    private fun openChat(girl: Girl) {
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getIdKey(), authorIdOf(girl))
        bundle.putString(ChatDetailActivity.getUdidKey(), girl.udid)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.getOrNull(0)?.url)
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), girl)
        bundle.putString(ChatDetailActivity.getTypeKey(), girl.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        startActivity(Intent(context, ChatDetailActivity::class.java).putExtras(bundle))
    }

    private fun startVideoCall(girl: Girl, position: Int) {
        val intent = Intent(context, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, position)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "play_vertical")
        intent.putExtra(PlayVideoNewActivity.activityTag, true)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, if (girl.type.isNullOrBlank()) "mock" else girl.type)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, authorIdOf(girl))
        intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, if (girl.udid.isNullOrBlank()) girl.authorId else girl.udid)
        intent.putExtra(PlayVideoNewActivity.PAGE_URL, "play_vertical_page")
        startActivity(intent)
    }

    private inner class GirlPageAdapter : RecyclerView.Adapter<VideoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
            VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_play_vertical, parent, false))

        override fun getItemCount(): Int = girls.size

        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            val girl = girls[position]
            ImageLoader.with(holder.icon).load(girl.avatarList?.getOrNull(0)?.url).into(holder.icon)
            holder.author.text = girl.nickname
            holder.age.text = "${girl.age}"
            holder.desc.text = girl.description
            holder.price.text = "${girl.coinsPerMin ?: CommonConfig.instance.getDefaultCoinsPerMin()}/min"
            holder.location.text = LocaleFormatter.getCountryName(girl.locale, authorIdOf(girl))
            holder.likeNum.text = "${girl.followCount}"
            holder.rating.isIndicator = true
            // replyRate divided by 20 and clamped to 0..5 stars: 90 gives 4.5, 130 gives 5.
            holder.rating.rating = (girl.replyRate / 20f).coerceIn(0f, 5f)
            holder.icon.setSingleClickListener { openProfile(girl) }
            holder.toVideoLayout.setSingleClickListener { openProfile(girl) }
            holder.toChat.setSingleClickListener { openChat(girl) }
            // Passes the holder's position as of the tap, which is NO_POSITION (-1) if it is no
            // longer bound.
            holder.toCall.setSingleClickListener { startVideoCall(girl, holder.adapterPosition) }
            holder.sendGift.setSingleClickListener {
                // Sends the first gift of the configured list with no retry delay; nothing is sent
                // when that list is null or empty.
                CommonConfig.instance.giftList?.firstOrNull()?.let { gift ->
                    presenter.sendGift(authorIdOf(girl), girl.type ?: "mock", gift, 0)
                }
            }
            holder.report.setSingleClickListener {
                ReportDialog.newInstance(authorIdOf(girl), "play_vertical").show(childFragmentManager, "report")
            }
        }
    }

    companion object {
        const val KEY_GIRL_LIST = "play_vertical_girl_list"
        const val KEY_GIRL = "play_vertical_girl"
        const val KEY_POSITION = "play_vertical_position"
        private const val TAG = "PlayVerticalFragment"

        fun newInstance(extras: Bundle?): PlayVerticalFragment =
            PlayVerticalFragment().also { it.arguments = extras ?: Bundle() }
    }
}
