/*
 * Logs the server's reply to a token refresh; a null msg prints as "null".
 */
package lover.heart.date.sweet.sweetdate.hack

import com.example.config.Logger
import com.example.config.model.CommonResponse
import io.reactivex.functions.Consumer

object TokenResponseConsumer : Consumer<CommonResponse> {
    override fun accept(t: CommonResponse) {
        Logger.log("token", "" + t.msg)
    }
}
