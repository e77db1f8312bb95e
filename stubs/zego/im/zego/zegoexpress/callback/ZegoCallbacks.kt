// Plain stand-in for the Zego Express live video engine's result callbacks (im.zego.zegoexpress.callback):
// the one-method listeners the engine stand-in calls back, no media. Written from the app's call sites.
package im.zego.zegoexpress.callback

fun interface IZegoPublisherUpdateCdnUrlCallback {
    fun onPublisherUpdateCdnUrlResult(error: Int)
}

fun interface IZegoIMSendCustomCommandCallback {
    fun onIMSendCustomCommandResult(errorCode: Int)
}

fun interface IZegoIMSendBroadcastMessageCallback {
    fun onIMSendBroadcastMessageResult(errorCode: Int, messageID: Long)
}

fun interface IZegoIMSendBarrageMessageCallback {
    fun onIMSendBarrageMessageResult(errorCode: Int, messageID: String)
}

fun interface IZegoDestroyCompletionCallback {
    fun onDestroyCompletion()
}
