package com.example.other.liveroom

import com.example.config.model.CommonResponseT
import io.reactivex.functions.Consumer

/**
 * Success handler for requests whose response body is never read here.
 */
object ResponseIgnoreConsumer : Consumer<CommonResponseT<Any>> {
    override fun accept(t: CommonResponseT<Any>) {
    }
}
