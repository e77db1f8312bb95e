/*
 * Shows a bottom sheet listing area strings in a wrapping RecyclerView, where tapping a row marks
 * it selected and the confirm button stores the selection. Confirm writes the chosen string into
 * CommonConfig.instance.userId and posts it on RxBus under "AREA_CHOOSE_ITEM". The list lives in
 * the companion object, so updateAreas on any instance changes what every instance shows and what
 * confirm reads. mBehavior is set only in onCreateDialog, which must run before the close handler,
 * the confirm handler or onStart touch it.
 */
package ui.area

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.area.AreaAdapter
import com.example.config.setSingleClickListener
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.R
import java.util.HashMap

class AreaListDialogFragment : BottomSheetDialogFragment() {
    private var cachedViews: HashMap<Int, View>? = null
    private val adapter: AreaAdapter = AreaAdapter(R.layout.item_area_list_layout, null)
    lateinit var mBehavior: BottomSheetBehavior<View>
    fun getAdapter(): AreaAdapter {
        return adapter
    }

    /**
     * An empty list clears areas but leaves the adapter's rows as they were. indexOf gives -1 when
     * userId is not in the list, which leaves nothing selected.
     */
    fun updateAreas(dataArg: List<String>) {
        areas.clear()
        areas.addAll(dataArg)
        if (areas.isNotEmpty()) {
            adapter.data.clear()
            // The selection is the index in areas of the current userId, so for areas ["A","B"]
            // with userId "B" row 1 starts selected. It is set before the rows are re-added.
            adapter.setSelectedPosition(areas.indexOf(CommonConfig.instance.userId))
            adapter.addData(areas)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Logger.log("---", "data pull")
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreate(bundle)
        val bottomSheetDialog = BottomSheetDialog(activity!!, R.style.BottomSheetDialog)
        val contentView = View.inflate(context, R.layout.area_list_bottom_layout, null)
        bottomSheetDialog.setContentView(contentView)
        val closeImage = contentView.findViewById<ImageView>(R.id.area_close)
        closeImage?.setSingleClickListener {
            // Hiding the sheet through the behavior closes it with the sheet's own slide
            // animation.
            mBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        bottomSheetDialog.dismissWithAnimation = true
        val confirmButton: TextView? = contentView.findViewById(R.id.confirm)
        confirmButton?.setSingleClickListener {
            // The bounds check means a selection of -1, or an index past a list that has since
            // shrunk, posts nothing and only hides the sheet.
            if (adapter.selectedPosition >= 0 && adapter.selectedPosition < getAreas().size) {
                CommonConfig.instance.userId = getAreas().get(adapter.selectedPosition)
                RxBus.get().post("AREA_CHOOSE_ITEM", getAreas().get(adapter.selectedPosition))
            }
            mBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerview)
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = 0
        layoutManager.justifyContent = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            getAdapter().setSelectedPosition(position);
            // The whole list is redrawn so the previously selected row also loses its highlight.
            getAdapter().notifyDataSetChanged()
        })
        // The behavior comes from the container that the dialog wraps around the content view, so
        // this must follow setContentView.
        mBehavior = BottomSheetBehavior.from(contentView.parent as View)
        return bottomSheetDialog
    }

    override fun onStart() {
        super.onStart()
        // The sheet opens fully expanded rather than at its peek height.
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun show(manager: FragmentManager, s: String?) {
        super.show(manager, s)
    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    companion object {
        /**
         * This is shared by all instances and persists after a dialog is destroyed.
         */
        private val areas: MutableList<String> = mutableListOf()

        fun getAreas(): MutableList<String> {
            return areas
        }

        fun newInstance(): AreaListDialogFragment {
            return AreaListDialogFragment()
        }
    }
}
