package io.github.prototypez.service.a

import com.example.config.model.Girl

/**
 * Cross-module service of the call module: shows a girl's incoming call. The call module hands in
 * its handler when the app starts; until then a request is dropped.
 */
object b {
    var handler: ((Girl) -> Unit)? = null

    fun d(girl: Girl) {
        handler?.invoke(girl)
    }
}
