/*
 * RxJava consumer that receives a CommonResponse, null included, and ignores it.
 */
package com.example.other.play

import com.example.config.model.CommonResponse
import io.reactivex.functions.Consumer

object EmptyResponseConsumer : Consumer<CommonResponse> {
    override fun accept(data: CommonResponse?) {
    }
}
