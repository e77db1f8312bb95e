/*
 * Accepts a CommonResponseT of any payload and discards it, for subscriptions whose result goes
 * unused.
 */
package com.example.other.liveroom

import com.example.config.model.CommonResponseT
import io.reactivex.functions.Consumer

/** No-op response consumer. */
internal object EmptyResponseConsumer1 : Consumer<CommonResponseT<Any>> {
    override fun accept(t: CommonResponseT<Any>) {
        // Ignore response
    }
}
