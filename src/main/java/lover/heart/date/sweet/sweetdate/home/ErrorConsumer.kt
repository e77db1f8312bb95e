/*
 * Rx error handler that only prints the throwable's stack trace.
 */
package lover.heart.date.sweet.sweetdate.home

import io.reactivex.functions.Consumer

class ErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
