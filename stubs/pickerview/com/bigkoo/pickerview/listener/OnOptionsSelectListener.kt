// Stands in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview.listener): hears the picked
// index of each column (this stand-in has one column; the others are 0) and the view that was tapped.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
