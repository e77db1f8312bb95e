/*
 * Runs the match card screen. onViewCreated builds the presenter, the card list with a swipe
 * handler and the avatar strip, then asks for girls; showGirls, showMessage and showWhatsapp take
 * results back. Every like or pass goes through decide, which removes the card from the girls list
 * the adapter shows and asks for more when fewer than three remain. Cards are taken by position,
 * so the like and pass buttons always act on the first card.
 */
package com.example.match.hunt

import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ToastUtil
import com.example.config.base.fragment.BaseFragment
import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse
import com.example.config.setSingleClickListener
import com.example.config.view.AutoScrollRecyclerView
import com.example.match.R
import com.example.other.play.PlayVideoNewActivity
import com.zyyoona7.popup.EasyPopup

/**
 * The match cards: girls from the server one card at a time; a swipe or button to the right likes
 * her (like and "I liked you" message), to the left passes; the avatar strip runs above.
 */
class MatchFragmentNew : BaseFragment(), HuntView<HuntContract> {

    /**
     * Lateinit: it has to be assigned before loadGirls runs at the end of onViewCreated, or the
     * access throws.
     */
    override lateinit var presenter: HuntContract

    /**
     * The one list the adapter renders. It is changed in place, so every change needs the matching
     * adapter notify call.
     */
    private val girls = ArrayList<Girl>()
    private var adapter: HuntGirlAdapter? = null
    private var exitPopup: EasyPopup? = null

    /**
     * Looked up on each access through requireView, so it is only usable while the view exists.
     */
    private val cards: RecyclerView get() = requireView().findViewById(R.id.hunt_cards)
    private val heads: AutoScrollRecyclerView get() = requireView().findViewById(R.id.hunt_heads)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_match_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HuntPresenter(HuntRepository(), this)
        adapter = HuntGirlAdapter(girls, object : HuntGirlAdapter.OnGirlClickListener {
            override fun onGirlClick(girl: Girl) = openCall(girl)
        })
        cards.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        cards.adapter = adapter
        ItemTouchHelper(SwipeCallback()).attachToRecyclerView(cards)
        heads.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        heads.adapter = HeadIconAdapter(requireContext(), 1)
        view.findViewById<View>(R.id.hunt_like).setSingleClickListener { decide(0, true) }
        view.findViewById<View>(R.id.hunt_pass).setSingleClickListener { decide(0, false) }
        presenter.loadGirls()
    }

    /** Likes or passes the girl at [position] and takes her card away; fetches more when few are left. */
    private fun decide(position: Int, like: Boolean) {
        // Out-of-range positions, including RecyclerView.NO_POSITION (-1) from a swipe, return
        // here with nothing changed.
        val girl = girls.getOrNull(position) ?: return
        // A missing authorId or nickname is sent as an empty string.
        if (like) presenter.likeAuthor(girl.authorId ?: "", girl.nickname ?: "")
        girls.removeAt(position)
        adapter?.notifyItemRemoved(position)
        // E.g. 3 cards with one decided leaves 2, so a load starts; each later removal below 3
        // starts another.
        if (girls.size < 3) presenter.loadGirls()
    }

    /** A card or avatar tap calls her (the video call screen for this one girl). */
    private fun openCall(girl: Girl) {
        val intent = Intent(context, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "video_match")
        intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
        // A null or blank type is sent as mock; a null authorId falls back to udid.
        intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, if (girl.type.isNullOrBlank()) "mock" else girl.type)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.authorId ?: girl.udid)
        startActivity(intent)
    }

    override fun showGirls(girls: ArrayList<Girl?>?, isRefresh: Boolean) {
        // A refresh replaces the list. Otherwise, girls whose authorId is already in the list are
        // skipped.
        if (isRefresh) this.girls.clear()
        val known = this.girls.map { it.authorId }.toSet()
        this.girls.addAll(girls.orEmpty().filterNotNull().filter { it.authorId !in known })
        adapter?.notifyDataSetChanged()
    }

    override fun showMessage(content: String?) {
        content?.let { ToastUtil.showShort(it) }
    }

    override fun showWhatsapp(response: WhatsAppResponse?) {
        response?.data?.let { ToastUtil.showShort(it) }
    }

    /** Asks before leaving the match screen: "Leave" closes it, "Stay" keeps matching. */
    fun showExitPopup() {
        val host = activity ?: return
        // The popup is built once and kept in exitPopup; later calls only show it again.
        val popup = exitPopup ?: EasyPopup.create()
            .setContentView(host, R.layout.hunt_exit_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setFocusAndOutsideEnable(true)
            .apply().also { p ->
                p.findViewById<View>(R.id.exit_leave).setSingleClickListener {
                    p.dismiss()
                    host.finish()
                }
                p.findViewById<View>(R.id.exit_stay).setSingleClickListener { p.dismiss() }
                exitPopup = p
            }
        // Centred over the fragment's root view.
        popup.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    override fun onDestroyView() {
        // Dismissed here so the popup does not outlive the view; detach comes before super.
        exitPopup?.dismiss()
        presenter.detach()
        super.onDestroyView()
    }

    /** Right swipe likes, left swipe passes; the card's label follows the swipe. */
    private inner class SwipeCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
            // RIGHT likes and LEFT passes; the holder's position picks the girl.
            decide(vh.bindingAdapterPosition, direction == ItemTouchHelper.RIGHT)
        }

        override fun onChildDraw(c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder, dX: Float, dY: Float, state: Int, active: Boolean) {
            super.onChildDraw(c, rv, vh, dX, dY, state, active)
            val holder = vh as? HuntGirlAdapter.GirlViewHolder ?: return
            // Swipe distance as a share of the list width, clamped to -1..1. dX 250 on a 1000px
            // list gives 0.25 and shows the like label; negative values go to showPass unchanged.
            val progress = (dX / rv.width).coerceIn(-1f, 1f)
            when {
                progress > 0 -> holder.showLike(progress)
                progress < 0 -> holder.showPass(progress)
                else -> holder.hideLabels(progress)
            }
        }
    }

    companion object {
        fun newInstance(): MatchFragmentNew = MatchFragmentNew()
    }
}
