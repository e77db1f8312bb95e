// Stands in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions2.RxPermissionsFragment):
// it sends permission requests through the fragment API and completes each one when
// onRequestPermissionsResult brings its answer.
package com.tbruyelle.rxpermissions2

import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RxPermissionsFragment : Fragment() {
    private val pending = HashMap<Int, ObservableEmitter<Unit>>()
    private var nextCode = 0

    /** Asks for [permissions] on subscribe; the returned Observable emits once the answer has come back. */
    internal fun ask(permissions: Array<String>): Observable<Unit> = Observable.create { emitter ->
        val code = REQUEST_BASE + (nextCode++ and 0xFF)
        pending[code] = emitter
        emitter.setCancellable { pending.remove(code) }
        @Suppress("DEPRECATION")
        requestPermissions(permissions, code)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val emitter = pending.remove(requestCode) ?: return
        emitter.onNext(Unit)
        emitter.onComplete()
    }

    private companion object {
        const val REQUEST_BASE = 0x4200
    }
}
