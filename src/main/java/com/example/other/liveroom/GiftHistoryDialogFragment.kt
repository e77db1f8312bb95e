/*
 * Shows a room's gift history in a bottom sheet whose room id comes from the arguments bundle
 * written by newInstance and read back in initArguments. initView wires the close button, attaches
 * the adapter field to the list and makes a single ApiService.getGiftHistory request. The response
 * hides the progress bar and either fills the adapter or shows the empty tip. Tapping a row's chat
 * icon posts the sender on RxBus under "OPEN_LIVE_ROOM_DETAIL_CHAT" and closes the sheet.
 */
package com.example.other.liveroom

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.setSingleClickListener
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.GiftHistoryModel
import com.example.config.model.liveroom.LiveMessage
import com.example.config.ApiService
import com.example.other.R
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class GiftHistoryDialogFragment : BaseBottomSheetDialog() {

    companion object {
        /**
         * The key "ROOM_ID" must match the one read in initArguments, or roomId stays null and no
         * request is made.
         */
        fun newInstance(roomId: String) = GiftHistoryDialogFragment().apply {
            val bundle = Bundle()
            bundle.putString("ROOM_ID", roomId)
            arguments = bundle
        }
    }

    private var roomId: String? = null
    /**
     * Each of these getters looks the view up again on every access and returns null before the
     * view exists or after it is destroyed, which is why every use goes through ?.
     */
    private val iv_close: ImageView? get() = view?.findViewById(R.id.iv_close)
    private val rv_live_room_gift_history: RecyclerView? get() = view?.findViewById(R.id.rv_live_room_gift_history)
    private val loading_progress: ProgressBar? get() = view?.findViewById(R.id.loading_progress)
    private val empty_tip: TextView? get() = view?.findViewById(R.id.empty_tip)
    override fun initArguments(bundle: Bundle?) {
        roomId = bundle?.getString("ROOM_ID")
    }

    override fun getLayoutId(): Int {
        return R.layout.gift_history_dialog_fragment_layout
    }

    override fun initView() {
        iv_close?.apply {
            setSingleClickListener {
                dismiss()
            }
        }

        rv_live_room_gift_history?.apply {
            layoutManager = LinearLayoutManager(this@GiftHistoryDialogFragment.context)
        }.also {
            // Inside also the receiver is not rebound, so adapter here is the fragment's property,
            // which is created at construction and is ready before initView runs.
            it?.adapter = adapter
        }
        adapter.setOnItemChildClickListener(object : com.chad.library.adapter.base.listener.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast holds because the adapter only stores LiveMessage rows, and position
                // comes from the row's adapterPosition at tap time.
                val item = adapter.data[position] as LiveMessage
                RxBus.get().post("OPEN_LIVE_ROOM_DETAIL_CHAT", item.senderInfo)
                GiftHistoryDialogFragment@dismiss()
            }
        })
        // With a null room id nothing is fetched, and the progress bar stays visible.
        roomId?.let {
            ApiService.getGiftHistory(it, 0, 20,
                object : Observer<GiftHistoryModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: GiftHistoryModel) {
                        loading_progress?.visibility = View.GONE
                        val itemList = t.itemList
                        // A null or empty list only shows the tip and leaves any earlier rows in
                        // the adapter.
                        if (itemList.isNullOrEmpty()) {
                            empty_tip?.apply {
                                visibility = View.VISIBLE
                            }
                        } else {
                            empty_tip?.apply {
                                visibility = View.GONE
                            }
                            // Clearing before addData replaces the rows instead of appending to
                            // them.
                            adapter.data.clear()
                            adapter.addData(t.itemList)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // On failure the progress bar is hidden but the empty tip is not shown, so
                        // the sheet is blank.
                        loading_progress?.visibility = View.GONE
                        e.printStackTrace()
                    }

                })
        }
    }

    val adapter = LiveMessageAdapter(R.layout.item_gift_history_layout, null)

}
