/*
 * A do-nothing action for places that require a () -> Unit.
 */
package com.brasabex.video.live.live

object LiveActivityEmptyAction : () -> Unit {
    override fun invoke() {}
}
