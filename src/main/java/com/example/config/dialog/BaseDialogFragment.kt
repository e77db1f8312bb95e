/*
 * Base for centered dialog fragments, where subclasses provide a layout, argument handling and
 * view setup, and may override size, dim, window animation, cancelability and RxBus use.
 * onCreateDialog makes the dialog non-cancelable when isCancelEnabled is false. onActivityCreated
 * then pushes the window parameters, passes arguments only when a bundle exists and calls
 * initView. onAttach and onDetach pair RxBus registration with unregistration.
 */
package com.example.config.dialog

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.example.config.R
import com.hwangjr.rxbus.RxBus

abstract class BaseDialogFragment : DialogFragment() {
    private var viewCache: HashMap<Any, Any>? = null

    open fun getDimAmount(): Float {
        return 0.5f
    }

    open fun getWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    open fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getTheme(): Int {
        return R.style.dialogWindowAnim.let { R.style.dialog_fragment }
    }

    /**
     * 窗口属性
     */
    open fun getWindowAnim(): Int {
        return R.style.dialogWindowAnim
    }

    /**
     * Reads the window attributes, sets animation, dim, width and height, and assigns them back so
     * the window applies the changes. If the dialog or window is absent, every step is skipped.
     */
    fun applyWindowParams() {
        val window = dialog?.window
        val windowParams = window?.attributes
        windowParams?.windowAnimations = getWindowAnim()
        windowParams?.dimAmount = getDimAmount()
        windowParams?.width = getWidth()
        windowParams?.height = getHeight()
        window?.attributes = windowParams
    }

    fun showDialog(manager: FragmentManager) {
        // The tag is the subclass's simple name, so two instances of one subclass share a tag.
        super.show(manager, this.javaClass.simpleName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before initView, so the dialog already has its final size and dim when subclasses
        // set up views.
        applyWindowParams()
        val bundle = arguments
        // A missing bundle skips initArguments entirely, so subclasses only ever receive a
        // non-null bundle here.
        if (bundle != null) {
            initArguments(bundle)
        }
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (isRxBusEnabled) RxBus.get().register(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside touches and the cancel flag are turned off, and the back key is handled
        // separately by the key listener.
        if (!isCancelEnabled()) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setOnKeyListener(BackKeyListener)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDetach() {
        super.onDetach()
        if (this.isRxBusEnabled) RxBus.get().unregister(this)
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    abstract fun initArguments(arguments: Bundle?)

    abstract fun initView()

    abstract fun getLayoutId(): Int

    open val isRxBusEnabled: Boolean
        get() = false

    open fun isCancelEnabled(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private object BackKeyListener :
        DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Returning true consumes every back key event, both down and up, so back never closes
            // the dialog. All other keys return false and get default handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
