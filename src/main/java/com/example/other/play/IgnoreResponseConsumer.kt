/*
 * Rx consumer that receives a CommonResponseT result and discards it without inspecting it.
 */
package com.example.other.play

import com.example.config.model.CommonResponseT
import io.reactivex.functions.Consumer

internal object IgnoreResponseConsumer : Consumer<CommonResponseT<Any>?> {
    override fun accept(response: CommonResponseT<Any>?) = Unit
}
