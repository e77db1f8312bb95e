/*
 * Error handler for removeMessage's send; the shown message and lowered count stay as they are.
 */
package com.example.other.play

import io.reactivex.functions.Consumer

internal object SendMessageErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
