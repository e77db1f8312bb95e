/*
 * Lets a CommonResponse stream be subscribed to when its result is not needed.
 */
package com.example.other.liveroom

import com.example.config.model.CommonResponse
import io.reactivex.functions.Consumer

/** No-op response consumer. */
internal object EmptyCommonResponseConsumer : Consumer<CommonResponse> {
    override fun accept(response: CommonResponse) {
        // Ignore response
    }
}
