package com.example.config.base

import android.app.Dialog

/** The one loading dialog a screen shows while it waits; [dismiss] closes it. */
class LoadingManager private constructor() {
    private var dialog: Dialog? = null

    fun show(value: Dialog) {
        dialog?.dismiss()
        dialog = value
        value.show()
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    companion object {
        private val shared = LoadingManager()

        @JvmStatic
        fun getInstance(): LoadingManager = shared
    }
}
