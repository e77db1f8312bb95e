/*
 * A text view that, when couponType equals the REDUCE type, shifts its text right by 10 dp and
 * paints a "$" before it at 50 pixels in the text's default color; any other non-null type
 * restores the padding captured at construction, and null changes nothing.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.example.config.config.IEnum
import me.jessyan.autosize.utils.AutoSizeUtils

class CouponTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr) {

    val couponPaint = Paint()
    private val layoutPadding = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)

    var couponType: String? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        couponPaint.textSize = 50F
        couponPaint.isAntiAlias = true
        couponPaint.color = textColors.defaultColor
        couponType?.let{
            if (it == IEnum.CouponType.REDUCE.type) {
                setPadding(AutoSizeUtils.dp2px(context, 10F), 0, 0, 0)

                // The baseline sits at two thirds of the height, with integer division first: a
                // height of 100 gives 100/3 = 33, then 66.
                canvas.drawText("$", 0F, measuredHeight/3*2F, couponPaint)
            } else {
                setPadding(layoutPadding[0], layoutPadding[1], layoutPadding[2], layoutPadding[3])
            }
        }
    }
}
