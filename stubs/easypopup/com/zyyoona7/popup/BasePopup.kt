// Stands in for EasyPopup's BasePopup (com.zyyoona7.popup, not served by any registry): a small
// working replacement over android.widget.PopupWindow with the members the app calls.
package com.zyyoona7.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * A popup built from a layout: subclasses set it up in [initAttributes], find their views in
 * [initViews] and clean up in [onPopupWindowDismiss]. [apply] builds it; the show calls build it
 * when that has not been done.
 */
@Suppress("UNCHECKED_CAST")
abstract class BasePopup<T : BasePopup<T>> : PopupWindow.OnDismissListener {

    var popupWindow: PopupWindow? = null
        private set
    var contentView: View? = null
        private set
    private var context: Context? = null
    private var layoutId = 0
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var focusAndOutsideEnable = true
    private var backgroundDimEnable = false
    private var dimValue = 0.7f
    private var dimColor = Color.BLACK
    private var animationStyle = 0
    private var dimView: View? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var viewListener: ((View, T) -> Unit)? = null

    private fun self(): T = this as T

    /** Sets the content options before the popup is built. */
    protected open fun initAttributes() {}

    /** Called once the content view exists. */
    protected open fun initViews(view: View?, popup: T?) {}

    /** Called when the popup window has been dismissed. */
    protected open fun onPopupWindowDismiss() {}

    fun setContext(context: Context?): T { this.context = context; return self() }

    fun setContentView(layoutId: Int): T = setContentView(layoutId, width, height)

    fun setContentView(layoutId: Int, width: Int, height: Int): T {
        this.layoutId = layoutId
        this.width = width
        this.height = height
        contentView = null
        return self()
    }

    fun setContentView(context: Context?, layoutId: Int): T = setContext(context).setContentView(layoutId)

    fun setContentView(context: Context?, layoutId: Int, width: Int, height: Int): T =
        setContext(context).setContentView(layoutId, width, height)

    fun setContentView(view: View?, width: Int, height: Int): T {
        contentView = view
        this.width = width
        this.height = height
        return self()
    }

    fun setWidth(width: Int): T { this.width = width; popupWindow?.width = width; return self() }

    fun setHeight(height: Int): T { this.height = height; popupWindow?.height = height; return self() }

    fun setAnimationStyle(style: Int): T { animationStyle = style; return self() }

    /** true: a touch outside and back dismiss the popup; false: only the popup's own buttons do. */
    fun setFocusAndOutsideEnable(enable: Boolean): T { focusAndOutsideEnable = enable; return self() }

    fun setBackgroundDimEnable(enable: Boolean): T { backgroundDimEnable = enable; return self() }

    fun setDimValue(value: Float): T { dimValue = value; return self() }

    fun setDimColor(color: Int): T { dimColor = color; return self() }

    /** Called with the content view and the popup once it is built. */
    fun setOnViewListener(listener: (View, T) -> Unit): T { viewListener = listener; return self() }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener?): T { dismissListener = listener; return self() }

    /** Builds the popup window (once). */
    fun apply(): T {
        if (popupWindow != null) return self()
        initAttributes()
        val ctx = context ?: contentView?.context
            ?: throw IllegalStateException("EasyPopup needs a context or a content view")
        val view = contentView ?: LayoutInflater.from(ctx).inflate(layoutId, FrameLayout(ctx), false)
        contentView = view
        val window = PopupWindow(view, width, height)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isFocusable = focusAndOutsideEnable
        window.isOutsideTouchable = focusAndOutsideEnable
        if (animationStyle != 0) window.animationStyle = animationStyle
        window.setOnDismissListener(this)
        popupWindow = window
        initViews(view, self())
        viewListener?.invoke(view, self())
        return self()
    }

    /** The content view's child [id]; like the platform call, null when there is none. */
    fun <V : View> findViewById(id: Int): V {
        if (popupWindow == null) apply()
        return contentView?.findViewById<View>(id) as V
    }

    fun isShowing(): Boolean = popupWindow?.isShowing == true

    fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        apply()
        val anchor = parent ?: return
        showDim(anchor)
        popupWindow?.showAtLocation(anchor, gravity, x, y)
    }

    fun showAsDropDown(anchor: View?, offsetX: Int = 0, offsetY: Int = 0) {
        apply()
        val view = anchor ?: return
        showDim(view)
        popupWindow?.showAsDropDown(view, offsetX, offsetY, Gravity.TOP or Gravity.START)
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    override fun onDismiss() {
        removeDim()
        dismissListener?.onDismiss()
        onPopupWindowDismiss()
    }

    private fun showDim(anchor: View) {
        if (!backgroundDimEnable || dimView != null) return
        val root = (anchor.context as? Activity)?.window?.decorView as? ViewGroup ?: anchor.rootView as? ViewGroup ?: return
        val dim = View(anchor.context)
        dim.setBackgroundColor(dimColor)
        dim.alpha = dimValue
        root.addView(dim, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dimView = dim
    }

    private fun removeDim() {
        val dim = dimView ?: return
        (dim.parent as? ViewGroup)?.removeView(dim)
        dimView = null
    }
}
