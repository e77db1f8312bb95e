package lover.heart.date.sweet.sweetdate.hack

import com.example.config.Logger
import io.reactivex.functions.Consumer

/** A failed token report is only logged; the token stays stored and goes out again with the next one. */
object TokenErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.log("token", "refresh failed: ${t.message}")
    }
}
