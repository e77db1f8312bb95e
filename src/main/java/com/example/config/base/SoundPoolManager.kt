/*
 * Keeps one process-wide SoundPool that plays a repeating call tone and a one-shot hang-up tone.
 * initSoundPool builds the pool, loads both clips and keeps their sample ids in soundIds.
 * playCallSound creates the pool on demand, while playHungUpSound and pause do nothing until a
 * pool exists. After release, the next playCallSound rebuilds everything.
 */
package com.example.config.base

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.example.config.App2
import com.example.config.R

class SoundPoolManager private constructor() {
    private var soundPool: SoundPool? = null
    /**
     * Key 1 holds the call tone and key 2 the hang-up tone; the values are the sample ids from
     * load, which play needs.
     */
    private val soundIds = HashMap<Int, Int>()

    companion object {
        @get:JvmName("sharedInstance")
        val instance = SoundPoolManager()

        @JvmStatic
        fun getInstance(): SoundPoolManager = instance
    }

    /**
     * 初始化音频池
     * @param context context
     */
    @SuppressLint("NewApi")
    fun initSoundPool(context: Context) {
        // API levels above LOLLIPOP get the builder with up to four streams; older ones get a
        // single-stream pool on the system stream.
        soundPool = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder()
                .setMaxStreams(4).setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                )
                .build()
        } else {
            SoundPool(1, AudioManager.STREAM_SYSTEM, 0)
        }
        val pool = soundPool
        if (pool != null) {
            soundIds[1] = pool.load(context, R.raw.call, 1)
            soundIds[2] = pool.load(context, R.raw.hung_up, 1)
        }
    }

    /**
     * 呼叫音效
     */
    fun playCallSound() {
        if (soundPool == null) {
            initSoundPool(App2.AppContext.getContext())
        }
        if (soundPool != null) {
            // Pauses all active streams first so the new tone does not overlap an earlier one.
            soundPool!!.autoPause()
            val soundId = soundIds[1]
            if (soundId != null) {
                // A loop count of 100 replays the tone up to 100 more times, until pause or
                // release stops it.
                soundPool?.play(soundId, 1.0f, 1.0f, 0, 100, 1.0f)
            }
        }
    }

    /**
     * 播放挂断音效
     */
    fun playHungUpSound() {
        soundPool?.autoPause()
        val soundId = soundIds[2]
        if (soundId != null) {
            // A loop count of 0 plays the hang-up tone once.
            soundPool?.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f)
        }
    }

    /**
     * 暂停音效
     */
    fun pause() {
        soundPool?.autoPause()
    }

    /**
     * 释放音效池 停止前调用Release即可
     */
    fun release() {
        // Until the pool is rebuilt, playHungUpSound and pause do nothing.
        soundIds.clear()
        soundPool?.release()
        soundPool = null
    }
}
