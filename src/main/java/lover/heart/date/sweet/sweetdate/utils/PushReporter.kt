/*
 * Reports push-notification events to the backend and feedback text to Umeng analytics. The two
 * report methods read a uniqueId query parameter from the push Uri and send it with a status
 * string on the IO scheduler. The result and error consumers are empty objects, so outcomes are
 * discarded, and the returned subscription is not kept.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.net.Uri
import com.example.config.config.AppConfigKeys
import com.example.config.model.CommonResponse
import com.example.config.ApiService
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.App

object PushReporter {
    object PushOnlineSuccessConsumer : Consumer<CommonResponse> {
        override fun accept(response: CommonResponse?) {
        }
    }

    /**
     * Giving subscribe an error consumer keeps a failed request from reaching RxJava's global
     * error handler; the error is simply dropped.
     */
    object PushOnlineErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
        }
    }

    object PushReceiveSuccessConsumer : Consumer<CommonResponse> {
        override fun accept(response: CommonResponse?) {
        }
    }

    object PushReceiveErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
        }
    }

    /**
     * Sends the feedback text as the label of an event under the configured event key.
     */
    fun logFeedback(feedback: String) {
        MobclickAgent.onEvent(App.instance, AppConfigKeys.EventKeys.getEventKey(), feedback)
    }

    /**
     * Sends status "online" for the push. Nothing is sent when the Uri is null or has no non-empty
     * uniqueId.
     */
    fun reportOnline(uri: Uri?) {
        uri?.run {
            val uniqueId = getQueryParameter("uniqueId")
            if (!uniqueId.isNullOrEmpty()) {
                ApiService.getApi()
                        .sendPushResult(uniqueId, "online")
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(PushOnlineSuccessConsumer, PushOnlineErrorConsumer)
            }
        }
    }

    /**
     * Same as reportOnline, but sends status "receive" and uses its own consumer pair.
     */
    fun reportReceive(uri: Uri?) {
        uri?.run {
            val uniqueId = getQueryParameter("uniqueId")
            if (!uniqueId.isNullOrEmpty()) {
                ApiService.getApi()
                        .sendPushResult(uniqueId, "receive")
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(PushReceiveSuccessConsumer, PushReceiveErrorConsumer)
            }
        }
    }
}
