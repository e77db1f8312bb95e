/*
 * Reports success to the queryPrivilege callback for any delivered response, without checking its
 * code; a null callback is skipped.
 */
package com.example.other.play

import com.example.config.model.CommonResponse
import io.reactivex.functions.Consumer

internal class LotteryAcceptConsumer(private val callback: ((Boolean) -> Unit)?) : Consumer<CommonResponse> {
    override fun accept(t: CommonResponse?) {
        callback?.invoke(true)
    }
}
