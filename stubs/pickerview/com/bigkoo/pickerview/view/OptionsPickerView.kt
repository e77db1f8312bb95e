// Stands in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): a dialog listing the options
// (their toString()); tapping one closes it and hands the option's index to the listener.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T>(private val context: Context?, private val listener: OnOptionsSelectListener) {
    private var options: List<T> = emptyList()
    private var dialog: AlertDialog? = null

    fun setPicker(options: List<T>) {
        this.options = ArrayList(options)
    }

    fun show() {
        val ctx = context ?: return
        val labels = options.map { it.toString() }.toTypedArray()
        dialog = AlertDialog.Builder(ctx)
            .setItems(labels) { d, which ->
                d.dismiss()
                listener.onOptionsSelect(which, 0, 0, null)
            }
            .show()
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        dialog?.dismiss()
    }
}
