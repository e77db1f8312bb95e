/*
 * Handles a failed message send by only printing its stack trace, with no notice to the user.
 */
package com.brasabex.video.live.live

import io.reactivex.functions.Consumer

internal object SendMessageErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
