/*
 * Ignores the one tick of the match-retry timer, whose work runs in map.
 */
package com.brasabex.video.live.live

import io.reactivex.functions.Consumer

internal object MatchTimerNoOpConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {}
}
