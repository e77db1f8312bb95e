/*
 * Plays enter-room SVGA animations one at a time on a single view and keeps at most three requests
 * waiting. enqueue records the target view and offers an EnterRoomTask. postNext polls one task,
 * sets the paused flag and posts the task to the main thread. The task decodes the asset, lays out
 * the name text and loads the avatar through Glide, then starts a single-loop animation. The
 * finish callback, or any failure on the way, clears the flag and calls postNext again, which
 * keeps the chain going until the queue is empty.
 */
package com.example.config.queue

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.App2
import com.example.config.BitmapHelper
import com.example.config.SystemUtil
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

object EffectQueue {

    /**
     * Holds only tasks not yet started; the playing task has already been polled out, so it does
     * not count toward the limit in enqueue.
     */
    val queue by lazy { LinkedBlockingQueue<Runnable>() }

    val tag = "EffectQueue"


    /**
     * Weak so the queue does not keep a destroyed view alive; every enqueue replaces it, so
     * waiting tasks play on the view passed most recently, not the one passed with their own call.
     */
    var currentView: WeakReference<SVGAImageView>? = null
        private set

    val svgaParser = SVGAParser(App2.AppContext.getContext())

    /**
     * Tasks run on the main thread, where the view and the animation are touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Synchronized so the paused check, the poll and setting the flag happen as one step when
     * several threads call in.
     */
    @Synchronized
    fun postNext() {
        // Set from the moment a task is posted until its animation finishes or it fails, so a task
        // that arrives meanwhile waits until the queue is resumed.
        if (paused) {
            return
        }
        queue.poll()?.apply {
            paused = true
            handler.post(this)
        }

    }

    /**
     * Cleared by onFinished, by each failure path, by clearQueue and by setPaused(false); while
     * true, postNext returns at once.
     */
    private var paused: Boolean = false

    /**
     * Drops waiting tasks and any task posted but not yet run, then clears the flag; an animation
     * already on screen keeps playing, and its finish callback then finds the queue empty.
     */
    fun clearQueue() {
        paused = false
        queue.clear()
        handler.removeCallbacksAndMessages(null)
    }

    fun setPaused(pause: Boolean) {
        paused = pause
    }

    fun enqueue(
        type: EffectType,
        name: String?,
        avatarUrl: String?,
        iv: SVGAImageView?,
        superUser: Boolean?,
        prefix: String? = "SuperPaidUser\t"
    ) {
        // Only an explicit false skips the effect; null is treated like true.
        if (superUser == false) return
        // Updated before the size check, so even a dropped request changes which view later tasks
        // play on.
        this.currentView = WeakReference<SVGAImageView>(iv)
        // With three tasks waiting, a fourth request is dropped, so at most four are in flight
        // counting the one playing.
        if (queue.size >= 3) {
            return
        }
        queue.offer(
            EnterRoomTask(
                type,
                prefix,
                name,
                avatarUrl
            )
        )
        postNext()
    }

    private class EnterRoomTask(
        private val type: EffectType, private val prefix: String?, private val name: String?, private val avatarUrl: String?
    ) : Runnable {
        override fun run() {
            svgaParser.decodeFromAssets("enter_room_animation.svga", object : SVGAParser.ParseCompletion {
                override fun onError() {
                    // A parse failure logs and moves straight on to the next task.
                    Log.e(tag, "onError")
                    setPaused(false)
                    postNext()
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    when (type) {
                        EffectType.ENTER_ROOM -> {
                            val dinamicEntity = SVGADynamicEntity()
                            val textPaint = TextPaint()
                            textPaint.color = Color.WHITE
                            textPaint.flags = Paint.ANTI_ALIAS_FLAG
                            textPaint.typeface = Typeface.DEFAULT_BOLD
                            // String concatenation writes a null prefix or name as the text null.
                            val builder =
                                SpannableStringBuilder(prefix + name + " \nEnter the room")

                            val colorSpan = ForegroundColorSpan(Color.parseColor("#FFB200"))

                            // The gold span covers the prefix and name text. With the default 14-character
                            // prefix and name "Ann", characters 0 to 16 turn gold and " \nEnter
                            // the room" stays white.
                            builder.setSpan(
                                colorSpan, 0, (prefix + name).length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            val fontSizex = SystemUtil.sp2px(12f)

                            textPaint.setTextSize(fontSizex)

                            // 创建StaticLayout
                            val text = StaticLayout(
                                builder, 0,  // 开始索引
                                builder.length,
                                textPaint, 0,  // 宽度
                                Layout.Alignment.ALIGN_NORMAL,  // 对齐方式
                                2F,  // 行距
                                0F,  // 额外行距
                                false // 是否包含字体内边距
                            )
                            // The laid-out text fills the layer keyed nick_name in the animation.
                            dinamicEntity.setDynamicText(text, "nick_name")
                            // A null avatarUrl is passed to Glide as the string null; playback
                            // starts only in the image callback, and a failed load resumes the
                            // queue without playing.
                            Glide.with(App2.AppContext.getContext()).asBitmap().load(avatarUrl.toString()).dontAnimate()
                                .into(AvatarTarget(dinamicEntity, videoItem))
                        }
                        else -> {}
                    }
                }

            })
        }

        // Int.MIN_VALUE for both sizes loads the avatar at its original size
        class AvatarTarget(private val dinamicEntity: SVGADynamicEntity, private val videoItem: SVGAVideoEntity) :
            CustomTarget<Bitmap>(Int.MIN_VALUE, Int.MIN_VALUE) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                Log.e(tag, resource.byteCount.toString())
                dinamicEntity.setDynamicImage(
                    BitmapHelper.toCircle(resource),
                    "avatar"
                )

                val drawable = SVGADrawable(videoItem, dinamicEntity)
                // The view may have been collected while decoding and loading ran; this task is
                // then skipped and the queue moves on.
                if (currentView?.get() == null) {
                    setPaused(false)
                    postNext()
                    return
                }
                currentView?.get()?.setImageDrawable(drawable)
                // Stays paused while playing; onFinished in SvgaCallback is what releases the
                // queue.
                setPaused(true)
                currentView?.get()?.loops = 1
                currentView?.get()?.startAnimation()
                currentView?.get()?.callback = SvgaCallback()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

            /**
             * A failed avatar load drops this task without playing it and starts the next.
             */
            override fun onLoadFailed(errorDrawable: Drawable?) {
                setPaused(false)
                postNext()
            }

            class SvgaCallback : SVGACallback {
                override fun onFinished() {
                    Log.e(tag, "onFinished")
                    setPaused(false)
                    postNext()
                }

                override fun onStep(frame: Int, percentage: Double) {
                    Log.e(tag, "onStep" + frame)
                }

                /**
                 * Pausing the view does not release the queue; only finishing does.
                 */
                override fun onPause() {
                    Log.e(tag, "onPause")
                }

                override fun onRepeat() {
                }
            }
        }
    }

    enum class EffectType {
        ENTER_ROOM
    }
}
