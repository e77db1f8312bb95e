package com.example.config.base

/** Choice of the pay type chooser: its first or its second option. */
interface PayTypeCallback {
    fun onFirstOption() {}
    fun onSecondOption() {}
}
