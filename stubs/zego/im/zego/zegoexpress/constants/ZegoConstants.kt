// Plain stand-in for the Zego Express live video engine's constants (im.zego.zegoexpress.constants):
// only the enums and entries this app's code names, no media. Written from the app's call sites.
package im.zego.zegoexpress.constants

enum class ZegoRoomState { DISCONNECTED, CONNECTING, CONNECTED }

enum class ZegoUpdateType { ADD, DELETE }

enum class ZegoPublisherState { NO_PUBLISH, PUBLISH_REQUESTING, PUBLISHING }

enum class ZegoPlayerState { NO_PLAY, PLAY_REQUESTING, PLAYING }

enum class ZegoPublishChannel { MAIN, AUX }

enum class ZegoScenario { GENERAL }

enum class ZegoViewMode { ASPECT_FIT, ASPECT_FILL, SCALE_TO_FILL }

enum class ZegoEngineState { START, STOP }

enum class ZegoRemoteDeviceState { OPEN, DISABLE }

enum class ZegoPlayerMediaEvent { AUDIO_BREAK_OCCUR, AUDIO_BREAK_RESUME, VIDEO_BREAK_OCCUR, VIDEO_BREAK_RESUME }

enum class ZegoDataRecordType { ONLY_AUDIO, ONLY_VIDEO, AUDIO_AND_VIDEO }

/** Capture/encode presets; the stand-in only keeps the chosen one. */
enum class ZegoVideoConfigPreset { PRESET_180P, PRESET_270P, PRESET_360P, PRESET_540P, PRESET_720P }

/** Ordered from best to worst; callers compare `value()` against BAD. */
enum class ZegoStreamQualityLevel(private val v: Int) {
    EXCELLENT(0), GOOD(1), MEDIUM(2), BAD(3), DIE(4), UNKNOWN(5);

    fun value(): Int = v
}

/** Bit flags; callers OR their `value()`s into one mask for enableBeautify. */
enum class ZegoBeautifyFeature(private val v: Int) {
    NONE(0), POLISH(1), SKIN_WHITEN(2);

    fun value(): Int = v
}
