/*
 * Renders a badge as an ImageSpan: a background drawable stretched to fit the label, a level icon
 * bitmap at its left edge, and the label text to the icon's right. The constructor fixes the
 * label, colour, text paint and StaticLayout once. Both getSize and draw measure the label with
 * the line's paint, so the reserved width and the background width come from the same text bounds.
 */
package com.brasabex.video.live.span

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ImageSpan
import com.example.config.SystemUtil
import com.example.other.R

class RoomLevelSpan(
    private val context: Context,
    text: String,
    color: Int,
    private val drawableId: Int,
    alignment: Int
) : ImageSpan(context, drawableId, alignment) {

    /**
     * Stays "buy" when the constructor text is empty.
     */
    private var label = "buy"
    /**
     * A zero colour argument leaves this at 0, and that value is given to the text paint.
     */
    private var color = 0
    private val textSize: Int
    private var verticalOffset = 0f
    private val textPaint: TextPaint
    private val layout: StaticLayout

    init {
        if (!TextUtils.isEmpty(text)) {
            label = text
        }
        if (color != 0) {
            this.color = color
        }

        textSize = SystemUtil.sp2px(13f).toInt()
        verticalOffset = SystemUtil.dp2px(-5f).toFloat()
        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.color = this.color
        textPaint.textSize = textSize.toFloat()
        // The width is the label's desired width plus one pixel, so the label is laid out on a
        // single line.
        layout =
            StaticLayout(label, textPaint, Layout.getDesiredWidth(label, textPaint).toInt() + 1,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
    }

    // Draws the background drawable with the level icon at its left, then the label beside it.
    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val rect = Rect()
        paint.getTextBounds(label, 0, label.length, rect)
        val textHeight = rect.height()
        val image = drawable
        if (image != null) {
            image.setBounds(
                0,
                0,
                rect.width() + SystemUtil.dp2px(26f),
                SystemUtil.dp2px(20f)
            )
            canvas.save()
            // Centres the 20dp-high background between top and bottom. For example, with top 0,
            // bottom 40 and a density of 1, transY is (40 - 20) / 2 = 10.
            val transY =
                top + (bottom - top - image.bounds.bottom) / 2
            canvas.translate(x, (transY).toFloat())
            image.draw(canvas)
            // The bitmap is decoded on every draw call.
            val levelImage = BitmapFactory.decodeResource(context.resources, R.drawable.icon_room_level)
            canvas.drawBitmap(levelImage, null, Rect(SystemUtil.dp2px(4f), SystemUtil.dp2px(2f), SystemUtil.dp2px(22f), SystemUtil.dp2px(18f)), null)
            canvas.restore()
            canvas.save()
            val transTextY =
                top + (bottom - top - textHeight + this.verticalOffset) / 2
            // The 23dp shift places the text just past the icon, which ends at 22dp.
            canvas.translate(x + SystemUtil.dp2px(23f), transTextY.toFloat())
            layout.draw(canvas)
            canvas.restore()
        }
    }

    override fun getDrawable(): Drawable? {
        // Returns a new drawable on each call, and draw sets its bounds each time.
        return context.getDrawable(drawableId)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val rect = Rect()
        paint.getTextBounds(this.label, 0, this.label.length, rect)
        // Reserves the label's right edge plus the 26dp the background adds, plus a 3dp gap after
        // the badge.
        return rect.right + SystemUtil.dp2px(26f) + SystemUtil.dp2px(3f)
    }
}
