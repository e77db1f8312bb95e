package com.example.config.net

import io.reactivex.disposables.CompositeDisposable

/** Holds the subscriptions of requests made through SingleCallbackObserver, so they can be cleared together. */
object DisposableHub {
    private var composite = CompositeDisposable()

    @Synchronized
    fun getCompositeDisposable(): CompositeDisposable {
        if (composite.isDisposed) composite = CompositeDisposable()
        return composite
    }

    /** Cancels every held subscription. */
    @Synchronized
    fun clear() {
        composite.clear()
    }
}
