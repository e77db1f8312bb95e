/*
 * Relays every Zego Express engine callback it overrides to one optional delegate handler, so the
 * engine can keep this single handler while the real listener is swapped through setDelegate. Each
 * override passes its arguments on unchanged, and without a delegate most callbacks do nothing.
 * Two player events also leave a trace outside the delegate: the first rendered video frame and
 * player state changes are logged under a fixed tag and posted on the global RxBus. These posts
 * happen even when the delegate is null.
 */
package com.example.config

import com.example.config.model.zego.ZegoPlayerStateUpdate
import com.hwangjr.rxbus.RxBus

import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoEngineState
import im.zego.zegoexpress.constants.ZegoPlayerMediaEvent
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoStreamRelayCDNInfo
import im.zego.zegoexpress.entity.ZegoUser

import org.json.JSONObject

/**
 *用来监听rtc通知
 */
class ZegoEventForwarder : IZegoEventHandler() {
    /**
     * Log tag for the two logged player events; it differs from the class name, so log filters
     * must use this exact string.
     */
    private val tag = "ZegoEventTranspond"
    //监听
    private var delegate: IZegoEventHandler? = null

    /**
     * Replaces any previous delegate; passing null detaches it, after which ordinary callbacks are
     * dropped while the two RxBus posts continue.
     */
    fun setDelegate(delegate: IZegoEventHandler?) {
        this.delegate = delegate
    }

    /**
     * Returns the current delegate, or null when none was set or it was cleared.
     */
    fun getDelegate(): IZegoEventHandler? = delegate

    /**
     * This is the pattern for the plain forwarders below: arguments, nulls included, go to the
     * delegate as they are, and the call is a no-op without one.
     */
    override fun onCapturedAudioSpectrumUpdate(audioSpectrum: FloatArray?) {
        delegate?.onCapturedAudioSpectrumUpdate(audioSpectrum)

    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {
        delegate?.onCapturedSoundLevelUpdate(soundLevel)
    }

    override fun onDebugError(errorCode: Int, funcName: String?, info: String?) {
        delegate?.onDebugError(errorCode, funcName, info)
    }

    override fun onDeviceError(errorCode: Int, deviceName: String?) {
        delegate?.onDeviceError(errorCode, deviceName)
    }

    override fun onEngineStateUpdate(state: ZegoEngineState?) {
        delegate?.onEngineStateUpdate(state)
    }

    override fun onIMRecvBarrageMessage(
        roomID: String?,
        messageList: ArrayList<ZegoBarrageMessageInfo>?
    ) {
        delegate?.onIMRecvBarrageMessage(roomID, messageList)
    }

    override fun onIMRecvBroadcastMessage(
        roomID: String?,
        messageList: ArrayList<ZegoBroadcastMessageInfo>?
    ) {
        delegate?.onIMRecvBroadcastMessage(roomID, messageList)
    }

    override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
        delegate?.onIMRecvCustomCommand(roomID, fromUser, command)
    }

    override fun onMixerRelayCDNStateUpdate(
        taskID: String?,
        infoList: ArrayList<ZegoStreamRelayCDNInfo>?
    ) {
        delegate?.onMixerRelayCDNStateUpdate(taskID, infoList)
    }

    override fun onMixerSoundLevelUpdate(soundLevels: HashMap<Int, Float>?) {
        delegate?.onMixerSoundLevelUpdate(soundLevels)
    }

    override fun onPlayerMediaEvent(streamID: String?, event: ZegoPlayerMediaEvent?) {
        delegate?.onPlayerMediaEvent(streamID, event)
    }

    override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
        delegate?.onPlayerQualityUpdate(streamID, quality)
    }

    override fun onPlayerRecvAudioFirstFrame(streamID: String?) {
        delegate?.onPlayerRecvAudioFirstFrame(streamID)
    }

    /**
     * The SEI bytes are handed over as they arrive; this class neither reads nor changes them.
     */
    override fun onPlayerRecvSEI(streamID: String?, data: ByteArray?) {
        delegate?.onPlayerRecvSEI(streamID, data)
    }

    override fun onPlayerRecvVideoFirstFrame(streamID: String?) {
        delegate?.onPlayerRecvVideoFirstFrame(streamID)
    }

    override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
        // The delegate is notified first, then the event is logged and broadcast, so a delegate
        // that throws prevents both the log line and the RxBus post.
        delegate?.onPlayerRenderVideoFirstFrame(streamID)
        Logger.log(tag, "onPlayerRenderVideoFirstFrame: streamID =${streamID} ")
        // Subscribers of the PlayerRenderVideoFirstFrame tag receive the stream ID as a String;
        // the template turns a null ID into the text "null", so a null check on the received value
        // never detects a missing ID.
        RxBus.get().post("PlayerRenderVideoFirstFrame","$streamID")
    }

    override fun onPlayerStateUpdate(
        streamID: String?,
        state: ZegoPlayerState?,
        errorCode: Int,
        extendedData: JSONObject?
    ) {
        delegate?.onPlayerStateUpdate(streamID, state, errorCode, extendedData)
        // Packs the four callback arguments into one ZegoPlayerStateUpdate so a single object can
        // be posted on the bus.
        val playerStateUpdate= ZegoPlayerStateUpdate()
        playerStateUpdate.streamID=streamID
        playerStateUpdate.state=state
        playerStateUpdate.errorCode=errorCode
        playerStateUpdate.extendedData=extendedData
        // The error message is looked up in CommonConfig.instance.codeMap by errorCode; this
        // lookup only feeds the log line and does not change what is posted.
        Logger.log(tag, "onPlayerStateUpdate: streamID = ${playerStateUpdate.streamID}, state = ${playerStateUpdate.state}, errCode = ${playerStateUpdate.errorCode},errorMsg:${CommonConfig.instance.codeMap[playerStateUpdate.errorCode]}")
        // Subscribers of the PlayerStateUpdate tag receive the model object, sent after the
        // delegate call whether or not a delegate is set.
        RxBus.get().post("PlayerStateUpdate",playerStateUpdate)
    }

    override fun onPlayerVideoSizeChanged(streamID: String?, width: Int, height: Int) {
        delegate?.onPlayerVideoSizeChanged(streamID, width, height)
    }

    override fun onPublisherCapturedAudioFirstFrame() {
        delegate?.onPublisherCapturedAudioFirstFrame()
    }

    override fun onPublisherCapturedVideoFirstFrame(channel: ZegoPublishChannel?) {
        delegate?.onPublisherCapturedVideoFirstFrame(channel)
    }

    override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
        delegate?.onPublisherQualityUpdate(streamID, quality)
    }

    /**
     * List elements are nullable here, unlike in onMixerRelayCDNStateUpdate, and they are passed
     * on without filtering.
     */
    override fun onPublisherRelayCDNStateUpdate(
        streamID: String?,
        infoList: ArrayList<ZegoStreamRelayCDNInfo?>?
    ) {
        delegate?.onPublisherRelayCDNStateUpdate(streamID, infoList)
    }

    override fun onPublisherStateUpdate(
        streamID: String?,
        state: ZegoPublisherState?,
        errorCode: Int,
        extendedData: JSONObject?
    ) {
        // Publisher state changes, unlike player state changes, reach only the delegate and are
        // neither logged nor posted.
        delegate?.onPublisherStateUpdate(streamID, state, errorCode, extendedData)
    }

    override fun onPublisherVideoSizeChanged(
        width: Int,
        height: Int,
        channel: ZegoPublishChannel?
    ) {
        delegate?.onPublisherVideoSizeChanged(width, height, channel)
    }

    override fun onRemoteAudioSpectrumUpdate(audioSpectrums: HashMap<String, FloatArray>?) {
        delegate?.onRemoteAudioSpectrumUpdate(audioSpectrums)
    }

    override fun onRemoteCameraStateUpdate(streamID: String?, state: ZegoRemoteDeviceState?) {

        delegate?.onRemoteCameraStateUpdate(streamID, state)
    }

    override fun onRemoteMicStateUpdate(streamID: String?, state: ZegoRemoteDeviceState?) {
        delegate?.onRemoteMicStateUpdate(streamID, state)
    }

    override fun onRemoteSoundLevelUpdate(soundLevels: HashMap<String, Float>?) {
        delegate?.onRemoteSoundLevelUpdate(soundLevels)
    }

    override fun onRoomExtraInfoUpdate(
        roomID: String?,
        roomExtraInfoList: ArrayList<ZegoRoomExtraInfo?>?
    ) {
        delegate?.onRoomExtraInfoUpdate(roomID, roomExtraInfoList)
    }

    override fun onRoomOnlineUserCountUpdate(roomID: String?, count: Int) {
        delegate?.onRoomOnlineUserCountUpdate(roomID, count)
    }

    override fun onRoomStateUpdate(
        roomID: String?,
        state: ZegoRoomState?,
        errorCode: Int,
        extendedData: JSONObject?
    ) {
        // Room connection state and its errorCode go only to the delegate; nothing in this class
        // reacts to a disconnect itself.
        delegate?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
    }

    override fun onRoomStreamExtraInfoUpdate(
        roomID: String?,
        streamList: ArrayList<ZegoStream?>?
    ) {
        delegate?.onRoomStreamExtraInfoUpdate(roomID, streamList)
    }

    override fun onRoomStreamUpdate(
        roomID: String?,
        updateType: ZegoUpdateType?,
        streamList: ArrayList<ZegoStream?>?
    ) {
        // Stream additions and removals arrive through this one call carrying updateType; the
        // delegate must branch on it to tell them apart.
        delegate?.onRoomStreamUpdate(roomID, updateType, streamList)
    }

    override fun onRoomUserUpdate(
        roomID: String?,
        updateType: ZegoUpdateType?,
        userList: ArrayList<ZegoUser?>?
    ) {
        // User joins and leaves arrive the same way, told apart only by updateType.
        delegate?.onRoomUserUpdate(roomID, updateType, userList)
    }
}
