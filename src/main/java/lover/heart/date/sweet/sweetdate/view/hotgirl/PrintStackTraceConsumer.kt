/*
 * An RxJava error consumer that only prints the throwable's stack trace.
 */
package lover.heart.date.sweet.sweetdate.view.hotgirl

import io.reactivex.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
