// Plain stand-in for the Zego Express live video engine (im.zego.zegoexpress.ZegoExpressEngine): no media, no network.
// It keeps room, user and stream state for every engine in this process and calls the IZegoEventHandler callbacks the
// app waits for, posted on the main looper: room state (CONNECTING, CONNECTED, DISCONNECTED), user and stream
// ADD/DELETE for the other engines in the same room, publisher and player state, the first rendered frame of a played
// stream once some engine publishes it, and custom commands, broadcast and barrage messages delivered to the other
// engines in the room. Written from how this app's code calls it.
package im.zego.zegoexpress

import android.app.Application
import android.os.Handler
import android.os.Looper
import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.callback.IZegoIMSendBarrageMessageCallback
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback
import im.zego.zegoexpress.callback.IZegoIMSendCustomCommandCallback
import im.zego.zegoexpress.callback.IZegoPublisherUpdateCdnUrlCallback
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo
import im.zego.zegoexpress.entity.ZegoBeautifyOption
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoDataRecordConfig
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import im.zego.zegoexpress.entity.ZegoVideoConfig
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

/**
 * One participant. [createEngine] / [getEngine] / [destroyEngine] manage the app's single engine; an engine built
 * with the constructor is another participant in this process (the other side of a call or room).
 */
class ZegoExpressEngine(eventHandler: IZegoEventHandler? = null) {

    /** Rooms of this process: who is in each and which streams are published there. Guarded by itself. */
    private class Room {
        val members = LinkedHashMap<ZegoExpressEngine, ZegoUser>()
        val streams = LinkedHashMap<String, ZegoStream>()
    }

    @Volatile private var eventHandler: IZegoEventHandler? = eventHandler
    private var user: ZegoUser? = null
    private val joined = LinkedHashMap<String, ZegoRoomConfig>()   // room ID -> config, in login order
    private var published: ZegoStream? = null                       // own stream while publishing
    private var publishedIn: String? = null                        // the room it is announced in
    private val plays = LinkedHashMap<String, ZegoCanvas?>()        // stream IDs asked for with startPlayingStream
    private val playing = HashSet<String>()                        // those of them now PLAYING
    private var previewCanvas: ZegoCanvas? = null
    private var previewing = false
    private var micMuted = false
    private var speakerMuted = false
    private var videoMuted = false
    private var beautifyFeatures = 0
    private var beautifyOption: ZegoBeautifyOption? = null
    private var videoConfig = ZegoVideoConfig()
    private val cdnUrls = HashMap<String, MutableSet<String>>()
    private var recording: ZegoDataRecordConfig? = null

    init {
        synchronized(rooms) { engines.add(this) }
    }

    fun setEventHandler(handler: IZegoEventHandler?) {
        eventHandler = handler
    }

    // ---- rooms ----

    fun loginRoom(roomID: String, user: ZegoUser, config: ZegoRoomConfig? = null) {
        synchronized(rooms) {
            this.user = user
            join(roomID, config)
        }
    }

    /** Joins one more room as the user of the last [loginRoom]. */
    fun loginMultiRoom(roomID: String, config: ZegoRoomConfig? = null) {
        synchronized(rooms) { join(roomID, config) }
    }

    /** Leaves [roomID], or every joined room when it is null. */
    fun logoutRoom(roomID: String? = null) {
        synchronized(rooms) {
            val ids = if (roomID == null) joined.keys.toList() else listOf(roomID)
            ids.forEach { leave(it) }
        }
    }

    private fun me(): ZegoUser = user ?: ZegoUser("engine-" + System.identityHashCode(this)).also { user = it }

    private fun join(roomID: String, config: ZegoRoomConfig?) {
        if (joined.containsKey(roomID)) return
        val me = me()
        val room = rooms.getOrPut(roomID) { Room() }
        val cfg = config ?: ZegoRoomConfig()
        post { onRoomStateUpdate(roomID, ZegoRoomState.CONNECTING, 0, JSONObject()) }
        val others = ArrayList(room.members.values)
        val streams = ArrayList(room.streams.values)
        for (other in room.members.keys) {
            if (other.joined[roomID]?.isUserStatusNotify == true) {
                other.post { onRoomUserUpdate(roomID, ZegoUpdateType.ADD, arrayListOf(me)) }
            }
        }
        room.members[this] = me
        joined[roomID] = cfg
        post { onRoomStateUpdate(roomID, ZegoRoomState.CONNECTED, 0, JSONObject()) }
        if (cfg.isUserStatusNotify && others.isNotEmpty()) {
            post { onRoomUserUpdate(roomID, ZegoUpdateType.ADD, others) }
        }
        if (streams.isNotEmpty()) post { onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, streams) }
        post { onRoomOnlineUserCountUpdate(roomID, room.members.size) }
        // A stream started before any login is announced in the first room joined.
        if (published != null && publishedIn == null) announce(roomID)
    }

    private fun leave(roomID: String) {
        if (!joined.containsKey(roomID)) return
        // Leaving the room a stream is published in stops publishing it.
        if (publishedIn == roomID) stopPublishingStream()
        val room = rooms[roomID]
        val me = room?.members?.remove(this)
        joined.remove(roomID)
        if (room != null && me != null) {
            for (other in room.members.keys) {
                if (other.joined[roomID]?.isUserStatusNotify == true) {
                    other.post { onRoomUserUpdate(roomID, ZegoUpdateType.DELETE, arrayListOf(me)) }
                }
            }
            if (room.members.isEmpty()) rooms.remove(roomID)
        }
        post { onRoomStateUpdate(roomID, ZegoRoomState.DISCONNECTED, 0, JSONObject()) }
    }

    // ---- publishing ----

    fun startPublishingStream(streamID: String, channel: ZegoPublishChannel = ZegoPublishChannel.MAIN) {
        synchronized(rooms) {
            if (published?.streamID == streamID) return
            if (published != null) stopPublishingStream(channel)
            val stream = ZegoStream(streamID, me())
            published = stream
            post { onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISH_REQUESTING, 0, JSONObject()) }
            post { onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, JSONObject()) }
            joined.keys.firstOrNull()?.let { announce(it) }
        }
    }

    fun stopPublishingStream(channel: ZegoPublishChannel = ZegoPublishChannel.MAIN) {
        synchronized(rooms) {
            val stream = published ?: return
            val roomID = publishedIn
            published = null
            publishedIn = null
            cdnUrls.remove(stream.streamID)
            if (roomID != null) {
                val room = rooms[roomID]
                if (room != null && room.streams[stream.streamID] === stream) {
                    room.streams.remove(stream.streamID)
                    for (other in room.members.keys) {
                        if (other !== this) other.post { onRoomStreamUpdate(roomID, ZegoUpdateType.DELETE, arrayListOf(stream)) }
                    }
                    // Whoever plays it is back to waiting for it.
                    for (engine in engines) {
                        if (engine.playing.remove(stream.streamID)) {
                            engine.post { onPlayerStateUpdate(stream.streamID, ZegoPlayerState.PLAY_REQUESTING, 0, JSONObject()) }
                        }
                    }
                }
            }
            post { onPublisherStateUpdate(stream.streamID, ZegoPublisherState.NO_PUBLISH, 0, JSONObject()) }
        }
    }

    private fun announce(roomID: String) {
        val stream = published ?: return
        val room = rooms[roomID] ?: return
        publishedIn = roomID
        room.streams[stream.streamID] = stream
        for (other in room.members.keys) {
            if (other !== this) other.post { onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, arrayListOf(stream)) }
        }
        // Players waiting for this stream ID, in any room of the process, now get it.
        for (engine in engines) {
            if (engine.plays.containsKey(stream.streamID)) engine.beginPlaying(stream.streamID)
        }
    }

    fun addPublishCdnUrl(streamID: String, targetURL: String, callback: IZegoPublisherUpdateCdnUrlCallback?) {
        synchronized(rooms) { cdnUrls.getOrPut(streamID) { LinkedHashSet() }.add(targetURL) }
        callback?.let { mainHandler.post { it.onPublisherUpdateCdnUrlResult(0) } }
    }

    fun removePublishCdnUrl(streamID: String, targetURL: String, callback: IZegoPublisherUpdateCdnUrlCallback?) {
        synchronized(rooms) { cdnUrls[streamID]?.remove(targetURL) }
        callback?.let { mainHandler.post { it.onPublisherUpdateCdnUrlResult(0) } }
    }

    fun mutePublishStreamVideo(mute: Boolean) {
        videoMuted = mute
    }

    fun muteMicrophone(mute: Boolean) {
        micMuted = mute
    }

    // ---- playing ----

    /** The stream plays (PLAYING, then the first rendered frame) as soon as some engine in this process publishes it. */
    fun startPlayingStream(streamID: String, canvas: ZegoCanvas?, config: ZegoPlayerConfig? = null) {
        synchronized(rooms) {
            if (plays.containsKey(streamID)) {
                plays[streamID] = canvas
                return
            }
            plays[streamID] = canvas
            post { onPlayerStateUpdate(streamID, ZegoPlayerState.PLAY_REQUESTING, 0, JSONObject()) }
            if (rooms.values.any { it.streams.containsKey(streamID) }) beginPlaying(streamID)
        }
    }

    private fun beginPlaying(streamID: String) {
        if (!playing.add(streamID)) return
        post { onPlayerStateUpdate(streamID, ZegoPlayerState.PLAYING, 0, JSONObject()) }
        post { onPlayerRenderVideoFirstFrame(streamID) }
    }

    fun stopPlayingStream(streamID: String) {
        synchronized(rooms) {
            if (!plays.containsKey(streamID)) return
            plays.remove(streamID)
            playing.remove(streamID)
            post { onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, JSONObject()) }
        }
    }

    fun muteSpeaker(mute: Boolean) {
        speakerMuted = mute
    }

    // ---- capture: preview, video config, beauty, local recording (state only) ----

    fun setVideoConfig(config: ZegoVideoConfig) {
        videoConfig = config
    }

    fun startPreview(canvas: ZegoCanvas?, channel: ZegoPublishChannel? = ZegoPublishChannel.MAIN) {
        previewCanvas = canvas
        previewing = true
    }

    fun stopPreview() {
        previewing = false
        previewCanvas = null
    }

    fun enableBeautify(featureBitmask: Int) {
        beautifyFeatures = featureBitmask
    }

    fun setBeautifyOption(option: ZegoBeautifyOption) {
        beautifyOption = option
    }

    fun startRecordingCapturedData(config: ZegoDataRecordConfig, channel: ZegoPublishChannel = ZegoPublishChannel.MAIN) {
        recording = config
    }

    fun stopRecordingCapturedData(channel: ZegoPublishChannel = ZegoPublishChannel.MAIN) {
        recording = null
    }

    // ---- IM: delivered to the other engines in the room; the result callback gets 0, or ERROR_NOT_IN_ROOM ----

    /** To every other member of [roomID], or only to those in [toUserList] when it is not empty. */
    fun sendCustomCommand(
        roomID: String,
        command: String,
        toUserList: ArrayList<ZegoUser>?,
        callback: IZegoIMSendCustomCommandCallback?,
    ) {
        val sent = synchronized(rooms) {
            val targets = recipients(roomID) ?: return@synchronized false
            val ids = toUserList?.map { it.userID }?.toSet().orEmpty()
            val from = me()
            for ((engine, u) in targets) {
                if (ids.isEmpty() || u.userID in ids) engine.post { onIMRecvCustomCommand(roomID, from, command) }
            }
            true
        }
        callback?.let { mainHandler.post { it.onIMSendCustomCommandResult(if (sent) 0 else ERROR_NOT_IN_ROOM) } }
    }

    fun sendBroadcastMessage(roomID: String, message: String, callback: IZegoIMSendBroadcastMessageCallback?) {
        val id = messageIDs.incrementAndGet()
        val sent = synchronized(rooms) {
            val targets = recipients(roomID) ?: return@synchronized false
            val info = ZegoBroadcastMessageInfo(message, id, System.currentTimeMillis(), me())
            targets.keys.forEach { it.post { onIMRecvBroadcastMessage(roomID, arrayListOf(info)) } }
            true
        }
        callback?.let { mainHandler.post { it.onIMSendBroadcastMessageResult(if (sent) 0 else ERROR_NOT_IN_ROOM, id) } }
    }

    fun sendBarrageMessage(roomID: String, message: String, callback: IZegoIMSendBarrageMessageCallback?) {
        val id = messageIDs.incrementAndGet().toString()
        val sent = synchronized(rooms) {
            val targets = recipients(roomID) ?: return@synchronized false
            val info = ZegoBarrageMessageInfo(message, id, System.currentTimeMillis(), me())
            targets.keys.forEach { it.post { onIMRecvBarrageMessage(roomID, arrayListOf(info)) } }
            true
        }
        callback?.let { mainHandler.post { it.onIMSendBarrageMessageResult(if (sent) 0 else ERROR_NOT_IN_ROOM, id) } }
    }

    /** The other members of a room this engine has joined, or null when it has not joined it. */
    private fun recipients(roomID: String): Map<ZegoExpressEngine, ZegoUser>? {
        if (!joined.containsKey(roomID)) return null
        return rooms[roomID]?.members?.filterKeys { it !== this }.orEmpty()
    }

    /** Posts one callback on the main looper to whatever handler is set when it runs. */
    private fun post(event: IZegoEventHandler.() -> Unit) {
        mainHandler.post { eventHandler?.event() }
    }

    private fun release() {
        eventHandler = null
        synchronized(rooms) {
            logoutRoom()
            stopPublishingStream()
            plays.keys.toList().forEach { stopPlayingStream(it) }
            stopPreview()
            engines.remove(this)
        }
    }

    companion object {
        /** The stand-in's own result code for IM sent to a room the sender has not joined. */
        const val ERROR_NOT_IN_ROOM = 1

        private val rooms = HashMap<String, Room>()          // also the lock for all engine state
        private val engines = LinkedHashSet<ZegoExpressEngine>()
        private val messageIDs = AtomicLong()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        @Volatile private var instance: ZegoExpressEngine? = null

        /** Returns the app's engine, making it on the first call; a later call keeps it and sets a non-null handler. */
        @JvmStatic
        fun createEngine(
            appID: Long,
            appSign: String?,
            isTestEnv: Boolean,
            scenario: ZegoScenario?,
            application: Application?,
            eventHandler: IZegoEventHandler?,
        ): ZegoExpressEngine = synchronized(rooms) {
            val engine = instance ?: ZegoExpressEngine(eventHandler).also { instance = it }
            if (eventHandler != null) engine.setEventHandler(eventHandler)
            engine
        }

        @JvmStatic
        fun getEngine(): ZegoExpressEngine? = instance

        /** Leaves every room of the app's engine, stops its streams and forgets it; no callbacks reach its handler. */
        @JvmStatic
        fun destroyEngine(callback: IZegoDestroyCompletionCallback? = null) {
            val engine = synchronized(rooms) { instance.also { instance = null } }
            engine?.release()
            callback?.let { mainHandler.post { it.onDestroyCompletion() } }
        }
    }
}
