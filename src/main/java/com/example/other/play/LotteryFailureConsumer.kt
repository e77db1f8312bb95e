/*
 * Reports failure to the queryPrivilege callback when the lottery request errors, then prints the
 * trace and shows a short toast.
 */
package com.example.other.play

import com.example.config.ToastUtil
import io.reactivex.functions.Consumer

internal class LotteryFailureConsumer(private val callback: ((Boolean) -> Unit)?) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        callback?.invoke(false)
        t?.printStackTrace()
        ToastUtil.showShort("The request failed")
    }
}
