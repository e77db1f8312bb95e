package com.example.config.report

import com.example.config.ApiService
import com.example.config.Logger
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** Reports of finished calls to the server (fire and forget). */
object CallReport {

    private const val TAG = "CallReport"

    /** Logs call [callId] with [authorId]: its type, the room status at the end and how long it ran ([ms]). */
    @JvmStatic
    fun logCallDuration(authorId: String, callId: String, callType: String, status: String, ms: Int) {
        ApiService.getApi().logCallDuration(authorId, callId, callType, status, ms.toLong())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer { Logger.log(TAG, "logCallDuration: ${it.code} ${it.getMsg()}") },
                Consumer { Logger.error(TAG, "logCallDuration failed", it) }
            )
    }
}
