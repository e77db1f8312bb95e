/*
 * Ignores the one tick of the history poll timer, whose work runs in map.
 */
package com.brasabex.video.live.live

import io.reactivex.functions.Consumer

internal object TimerNoOpConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {}
}
