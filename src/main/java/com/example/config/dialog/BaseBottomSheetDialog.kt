/*
 * Base for bottom-sheet dialogs, where subclasses supply a layout, argument handling and view
 * setup, and this class inflates the layout, attaches the BottomSheetBehavior and sizes the sheet.
 * Calls run in order: onAttach registers with RxBus when enabled, then onActivityCreated calls
 * initArguments, takes the behavior from the view's parent and calls initView. After that onStart
 * applies the dim amount and peek height and expands the sheet, and onDetach unregisters from
 * RxBus.
 */
package com.example.config.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.App2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hwangjr.rxbus.RxBus

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    private var viewCache: HashMap<Any, Any>? = null
    open fun getDimAmount(): Float {
        return 0.5f
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both registration and the unregistration in onDetach check isRxBusEnabled, so an
        // override should keep returning the same value for the two calls to pair up.
        if (isRxBusEnabled()) RxBus.get().register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Unlike BaseDialogFragment, this runs even when no arguments were set, so subclasses must
        // handle a null bundle.
        initArguments(arguments)
        val view = view
        if (view != null) {
            // The behavior belongs to the container the sheet content is placed in, not to the
            // inflated view itself.
            val parent = view.parent as View
            behavior = BottomSheetBehavior.from(parent)
        }
        initView()
    }

    abstract fun initArguments(arguments: Bundle?)

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val attributes = window?.attributes
        attributes?.dimAmount = getDimAmount()
        window?.attributes = attributes

        // behavior is lateinit and assigned only in onActivityCreated when a view exists, which
        // runs before onStart.
        behavior.setPeekHeight(getPeekHeight())
        // Opening fully expanded means the peek height only applies once the user drags the sheet
        // down.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    open fun isRxBusEnabled(): Boolean {
        return false
    }

    override fun onDetach() {
        super.onDetach()
        if (isRxBusEnabled()) RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun getPeekHeight(): Int {
        // Half the screen height, truncated. For example, a 1920-pixel screen gives a peek height
        // of 960.
        return (SystemUtil.getScreenHeight(App2.AppContext.getContext()) * 0.5).toInt()
    }

    lateinit var behavior: BottomSheetBehavior<View>
}
