package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An input box that takes no typing: it looks like the chat input, and a tap on it runs its click
 * listener (the pay path) instead of opening the keyboard.
 */
class CannotInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        isFocusable = false
        isFocusableInTouchMode = false
        isCursorVisible = false
        keyListener = null
    }
}
