/*
 * Builds keyframe ObjectAnimators for a view without starting them, so callers call start(). The
 * shake swings translationX between minus and plus shakeAmount pixels and ends at 0. With 10 px
 * over 500 ms it reaches -10 at 50 ms, +10 at 100 ms and -10 at 150 ms, then slows to 100 ms
 * swings of +10, -10 and +10 before returning to 0 at 500 ms. The bounce scales and rocks the view
 * together and ends at scale 1 and rotation 0.
 */
package com.example.config

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

/**
 * View 动画工具类
 */
object ViewAnimations {

    /**
     * 左右抖动动画（Key-frame 实现）
     * @param view        目标 View
     * @param shakeAmount 抖动幅度（像素）
     * @param duration    动画总时长（毫秒）
     */
    fun createShakeAnimator(view: View, shakeAmount: Int, duration: Int) = ObjectAnimator.ofPropertyValuesHolder(
        view, PropertyValuesHolder.ofKeyframe(
            View.TRANSLATION_X,
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(0.1f, -shakeAmount.toFloat()),
            Keyframe.ofFloat(0.2f, shakeAmount.toFloat()),
            Keyframe.ofFloat(0.3f, -shakeAmount.toFloat()),
            Keyframe.ofFloat(0.5f, shakeAmount.toFloat()),
            Keyframe.ofFloat(0.7f, -shakeAmount.toFloat()),
            Keyframe.ofFloat(0.9f, shakeAmount.toFloat()),
            Keyframe.ofFloat(1f, 0f)
        )
    ).setDuration(duration.toLong())

    /**
     * 跳动+抖动动画
     * @param view      目标视图
     * @param shakeAmount 抖动幅度,比例尺
     */
    fun createBounceAnimator(view: View?, shakeAmount: Float): ObjectAnimator? {
        // A null view gives a null animator, so callers must check the result before starting it.
        if (view == null) {
            return null
        }
        // 放大缩小效果
        val scaleX = PropertyValuesHolder.ofKeyframe(
            View.SCALE_X,
            Keyframe.ofFloat(0f, 1.0f),      // 正常大小
            Keyframe.ofFloat(0.1f, 0.8f),    // 缩小
            Keyframe.ofFloat(0.2f, 0.8f),    // 保持缩小状态
            Keyframe.ofFloat(0.3f, 1.3f),    // 放大
            Keyframe.ofFloat(0.4f, 1.3f),    // 保持放大状态
            Keyframe.ofFloat(0.5f, 1.3f),    // 放大
            Keyframe.ofFloat(0.6f, 1.3f),     // 保持放大状态
            Keyframe.ofFloat(0.7f, 1.3f),    // 放大
            Keyframe.ofFloat(0.8f, 1.3f),     // 保持放大状态
            Keyframe.ofFloat(0.9f, 1.3f),    // 放大
            Keyframe.ofFloat(1f, 1.0f)       // 恢复正常大小
        )

        // Matches scaleX so the view scales evenly: down to 0.8 by 10%, held to 20%, up to 1.3 by
        // 30% and held until 90%, then back to 1.0.
        val scaleY = PropertyValuesHolder.ofKeyframe(
            View.SCALE_Y,
            Keyframe.ofFloat(0f, 1.0f),      // 正常大小
            Keyframe.ofFloat(0.1f, 0.8f),    // 缩小
            Keyframe.ofFloat(0.2f, 0.8f),    // 保持缩小状态
            Keyframe.ofFloat(0.3f, 1.3f),    // 放大
            Keyframe.ofFloat(0.4f, 1.3f),     // 保持放大状态
            Keyframe.ofFloat(0.5f, 1.3f),    // 放大
            Keyframe.ofFloat(0.6f, 1.3f),     // 保持放大状态
            Keyframe.ofFloat(0.7f, 1.3f),    // 放大
            Keyframe.ofFloat(0.8f, 1.3f),     // 保持放大状态
            Keyframe.ofFloat(0.9f, 1.3f),    // 放大
            Keyframe.ofFloat(1f, 1.0f)       // 恢复正常大小
        )


        // 左右抖动
        val rotation = PropertyValuesHolder.ofKeyframe(
            View.ROTATION,
            Keyframe.ofFloat(0f, 0.0f),                    // 正常位置
            Keyframe.ofFloat(0.1f, -6.0f * shakeAmount),    // 左摇
            Keyframe.ofFloat(0.2f, -6.0f * shakeAmount),    // 保持左摇
            Keyframe.ofFloat(0.3f, 6.0f * shakeAmount),     // 右摇
            Keyframe.ofFloat(0.4f, -6.0f * shakeAmount),    // 左摇
            Keyframe.ofFloat(0.5f, 6.0f * shakeAmount),     // 右摇
            Keyframe.ofFloat(0.6f, -6.0f * shakeAmount),    // 左摇
            Keyframe.ofFloat(0.7f, 6.0f * shakeAmount),     // 右摇
            Keyframe.ofFloat(0.8f, -6.0f * shakeAmount),    // 左摇
            Keyframe.ofFloat(0.9f, 6.0f * shakeAmount),     // 右摇
            Keyframe.ofFloat(1f, 0.0f)                    // 回正
        )

        // Rotation is 6 degrees times shakeAmount, so 1.5 rocks between -9 and +9 degrees; with
        // the fixed 800 ms, each 0.1 keyframe step lasts 80 ms.
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY,  rotation)
            .setDuration(800) // 800ms的时长
    }

}
