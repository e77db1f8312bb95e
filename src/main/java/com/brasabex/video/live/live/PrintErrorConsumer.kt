/*
 * Handles a failed history request by only printing its stack trace.
 */
package com.brasabex.video.live.live

import io.reactivex.functions.Consumer

internal object PrintErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
