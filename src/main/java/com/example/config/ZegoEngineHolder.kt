/*
 * Keeps one process-wide ZegoExpressEngine in companion-object state, so callers can log into
 * rooms, publish, play, relay to CDN, beautify and preview through static helpers. Every helper
 * fetches the engine through getEngineOrInit, and its ?. call becomes a no-op while no engine is
 * available. Preview start and stop share previewTimer: starting a preview cancels any pending
 * delayed stop. togglePreviewCountdown either stops the preview at once or schedules a stop ten
 * seconds later. Within this code the lock guards only the video-config-plus-startPreview pair,
 * and getEngineLock exposes it to other code.
 */
package com.example.config

import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoPublisherUpdateCdnUrlCallback
import im.zego.zegoexpress.constants.ZegoBeautifyFeature
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset
import im.zego.zegoexpress.entity.ZegoBeautifyOption
import im.zego.zegoexpress.entity.ZegoCDNConfig
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoVideoConfig

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class ZegoEngineHolder {
    companion object {
        private val TAG = "ZegoEngine"

        /**
         * Holds the cached engine. It stays null until getEngineOrInit obtains one or setEngine
         * assigns it.
         */
        private var engine: ZegoExpressEngine? = null
        /**
         * Holds the pending delayed stop-preview subscription. A non-null value means a countdown
         * is running.
         */
        private var previewTimer: Disposable? = null
        /**
         * Holds the last value passed to mutePublishVideo, or null if it was never called.
         */
        private var cachedFlag: Boolean? = null

        private val eventHelper=ZegoEventForwarder()
        private val lock = ReentrantLock()

        /**
         * Retries ZegoExpressEngine.getEngine() on each call while the cache is null, and caches
         * the first non-null result. The log line runs whenever the cache was empty at entry, even
         * if this fetch succeeds.
         */
        fun getEngineOrInit(): ZegoExpressEngine? {
            if (engine == null) {
                engine = ZegoExpressEngine.getEngine()
                Logger.log(TAG, " engine is null")
            }
            return engine
        }


        fun loginMultiRoom(
            roomID: String,
            value: ZegoRoomConfig?,
        ) {
            getEngineOrInit()?.loginMultiRoom(roomID, value)
        }

        fun muteMicrophone(muteFlag:Boolean) {
            getEngineOrInit()?.muteMicrophone(muteFlag)

        }

        /**
         * The flag is stored before the engine call, so getCachedFlag reflects the request even
         * when no engine exists yet.
         */
        fun mutePublishVideo(muteFlag: Boolean) {
            cachedFlag = muteFlag
            getEngineOrInit()?.mutePublishStreamVideo(muteFlag)
        }

        fun muteSpeaker(muteFlag:Boolean) {
            getEngineOrInit()?.muteSpeaker(muteFlag)
        }

        fun startPullStream(streamId: String, canvas: ZegoCanvas) {
            Logger.log(TAG, "pullStream streamId:$streamId")
            // Passes a null player config, so unlike startPullStreamWithUrl no CDN URL is set.
            getEngineOrInit()?.startPlayingStream(streamId, canvas,null)
        }

        /**
         * Wraps streamUrl in a CDN config so the stream under streamId is pulled from that URL.
         */
        fun startPullStreamWithUrl(streamId: String, canvas: ZegoCanvas,streamUrl:String) {
            Logger.log(TAG, "pullStream streamId:$streamId  streamUrl:$streamUrl")
            val playerConfig: ZegoPlayerConfig = ZegoPlayerConfig()
            val cdnConfig: ZegoCDNConfig = ZegoCDNConfig()
            cdnConfig.url = streamUrl

            playerConfig.cdnConfig = cdnConfig

            getEngineOrInit()?.startPlayingStream(streamId, canvas,playerConfig)
        }

        fun stopPullStream(streamId: String) {
            Logger.log(TAG, "stopPullStream streamId:$streamId")
            getEngineOrInit()?.stopPlayingStream(streamId)
        }

        fun enableBeautify() {
            // Enables both features in one call by OR-ing their bit values into a single mask.
            getEngineOrInit()?.enableBeautify(ZegoBeautifyFeature.POLISH.value() or ZegoBeautifyFeature.SKIN_WHITEN.value())

            val beautifyOption = ZegoBeautifyOption()
            // The polish and whiten strengths are fixed here and applied only after the features
            // are enabled.
            beautifyOption.polishStep = 0.8
            beautifyOption.whitenFactor = 0.7

            getEngineOrInit()?.setBeautifyOption(beautifyOption)
        }

        /**
         * Uses the MAIN channel, then delegates to startPreviewOnChannel, which picks the 270P
         * preset.
         */
        fun startPreview(viewContainer: ZegoCanvas?) {
            startPreviewOnChannel(viewContainer, ZegoPublishChannel.MAIN)
        }

        fun startPreviewOnChannel(viewContainer: ZegoCanvas?, channel: ZegoPublishChannel?) {
            startPreviewWithPreset(viewContainer, channel, ZegoVideoConfigPreset.PRESET_270P)
        }

        fun startPreviewWithPreset(viewContainer: ZegoCanvas?, channel: ZegoPublishChannel?, videoResolutionPreset: ZegoVideoConfigPreset?) {
            Logger.log(TAG, "开启预览")
            // Cancels a pending delayed stop so it cannot turn off the preview being started now.
            if (previewTimer != null) {
                previewTimer?.dispose()
                previewTimer = null
            }
            try {
                // Holding the lock keeps setVideoConfig and startPreview together against other
                // users of getEngineLock. The finally block releases it even if an engine call
                // throws.
                lock.lock()
                val engineVideoConfig = ZegoVideoConfig(videoResolutionPreset)
                getEngineOrInit()?.setVideoConfig(engineVideoConfig)
                getEngineOrInit()?.startPreview(viewContainer, channel)
            } finally {
                lock.unlock()
            }
        }

        fun startPublishingStream(streamId: String) {
            getEngineOrInit()?.startPublishingStream(streamId)
        }

        fun stopPublishingStream() {
            getEngineOrInit()?.stopPublishingStream()
        }

        /**
         * The callback arrives asynchronously, and its result code is only logged.
         */
        fun addPublishCdnUrl(streamId: String, steamUrl:String) {
            Logger.log(TAG, "addPublishCDNURL streamId:$streamId")
            Logger.log(TAG, "addPublishCdnUrl targetURL:$steamUrl")

            getEngineOrInit()?.addPublishCdnUrl(streamId,steamUrl,object : IZegoPublisherUpdateCdnUrlCallback {
                    override fun onPublisherUpdateCdnUrlResult(error: Int) {
                        Logger.log(TAG, "addPublishCdnUrl code:$error")
                    }
                })
        }
        fun removePublishCdnUrl(streamId:String,steamUrl:String) {
            Logger.log(TAG, "removePublishCdnUrl streamId:$streamId")
            Logger.log(TAG, "removePublishCdnUrl targetURL:$steamUrl")
            getEngineOrInit()?.removePublishCdnUrl(streamId,steamUrl,object : IZegoPublisherUpdateCdnUrlCallback {
                        override fun onPublisherUpdateCdnUrlResult(error: Int) {
                            Logger.log(TAG, "removePublishCdnUrl code:$error")
                        }
                    })
        }

        /**
         * With immediately=true, any countdown is cancelled and the preview stops now. With false,
         * a 10-second countdown starts unless one is already pending. A repeated call keeps the
         * original deadline and does not extend it.
         */
        fun togglePreviewCountdown(immediately: Boolean) {
            if (immediately) {
                Logger.log(TAG, "立即停止预览倒计时")
                previewTimer?.dispose()
                previewTimer = null
                getEngineOrInit()?.stopPreview()
            } else {
                if (previewTimer == null) {
                    Logger.log(TAG, "停止预览倒计时开始")
                    // The stop runs on the main thread and then clears previewTimer, so a later
                    // call can start a new countdown. The empty error consumer discards timer
                    // errors.
                    previewTimer = Observable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                        Logger.log(TAG, "执行停止预览")
                        getEngineOrInit()?.stopPreview()
                        previewTimer = null
                    }, Consumer { })
                } else {
                    Logger.log(TAG, "已经开始停止预览倒计时")
                }
            }
        }

        /**
         * Unlike getEngineOrInit, this returns the cache without trying to fetch an engine.
         */
        fun getEngine(): ZegoExpressEngine? {
            return engine
        }

        fun getCachedFlag(): Boolean? {
            return cachedFlag
        }

        fun getEventHelper(): ZegoEventForwarder {
            return eventHelper
        }

        fun getEngineLock(): ReentrantLock {
            return lock
        }

        fun getTag(): String {
            return TAG
        }

        /**
         * The parameter shadows the field, hence the Companion qualifier. Setting null makes the
         * next getEngineOrInit fetch again.
         */
        fun setEngine(engine: ZegoExpressEngine?) {
            Companion.engine = engine
        }

        fun setCachedFlag(cachedFlag: Boolean?) {
            Companion.cachedFlag = cachedFlag
        }
    }
}
