/*
 * Click handler that dismisses the given dialog and ignores the clicked view. The dialog must not
 * be null.
 */
package com.example.other.play

import android.app.Dialog
import android.view.View

class DismissDialogAction(private val dialog: Dialog?) : (View) -> Unit {
    fun dismissDialog(v: View) {
        dialog!!.dismiss()
    }

    override fun invoke(p1: View) {
        dismissDialog(p1)
    }
}
