/*
 * Handles a Single result. The subscription is added to DisposableHub's composite, a value goes to
 * the success lambda, and an error shows a toast.
 */
package com.example.config.net

import com.example.config.ToastUtil

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class SingleCallbackObserver<T : Any>: SingleObserver<T> {
    /**
     * setOnSuccess must run before any result arrives, or reading this lateinit throws.
     */
    private lateinit var onSuccessAction: (T)->Unit
    private var onErrorAction: ((Throwable)->Unit)? = null

    /**
     * 设置请求成功时回调
     */
    fun setOnSuccess(onSuccess:(T)->Unit) {
        onSuccessAction = onSuccess
    }

    override fun onError(t: Throwable) {
        // A null message becomes the text "null". When onErrorAction is null, only the toast
        // appears.
        ToastUtil.showShort(t.message.toString())
        onErrorAction?.invoke(t)
    }

    override fun onSubscribe(d: Disposable) {
        DisposableHub.getCompositeDisposable().add(d)
    }

    override fun onSuccess(t: T) {
        onSuccessAction(t)
    }
}
