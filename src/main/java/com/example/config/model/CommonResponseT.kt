package com.example.config.model

/** A [CommonResponse] that carries a payload. */
class CommonResponseT<T> : CommonResponse() {
    var data: T? = null
}
