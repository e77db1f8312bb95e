/*
 * Shared error consumer; every Throwable is printed via printStackTrace.
 */
package com.example.other.liveroom

import io.reactivex.functions.Consumer

internal object StackTraceLogger4 : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
