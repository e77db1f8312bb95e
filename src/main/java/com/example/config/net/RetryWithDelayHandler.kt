/*
 * Decides retries for a stream of errors. Each error maps to a timer that triggers a
 * resubscription until the retry budget runs out.
 */
package com.example.config.net

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

/**
 * 请求失败重试处理，按固定延时重试至最大次数
 */
class RetryWithDelayHandler(private val maxRetries:Int, private val delayMillis:Int):
    Function<Observable<out Throwable>, Observable<*>>{
    /**
     * The counter is never reset, so reusing one instance shares a single budget.
     */
    private var retryCount = 0
    override fun apply(t: Observable<out Throwable>): Observable<*> {
        return t.flatMap(object :Function<Throwable, Observable<*>>{
            override fun apply(t: Throwable): Observable<*> {
                // With maxRetries = 3, errors one to three each wait delayMillis, and the fourth
                // error is passed through.
                return if (++retryCount <= maxRetries) {
                    Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
                } else Observable.error<Any>(t)
            }
        })
    }
}
