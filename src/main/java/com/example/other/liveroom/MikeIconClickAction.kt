/*
 * Click action for an ImageView that hides the keyboard and ignores the view.
 */
package com.example.other.liveroom

import android.widget.ImageView
import com.example.config.KeyboardUtils

object MikeIconClickAction : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        KeyboardUtils.hideKeyboard()
    }
}
