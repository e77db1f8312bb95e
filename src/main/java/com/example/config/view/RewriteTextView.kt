/*
 * A text view that logs its measure specs and, after each non-empty setText, resizes its layout
 * width to the measured pixel width of the new text.
 */
package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.example.config.Logger

class RewriteTextView : androidx.appcompat.widget.AppCompatTextView {
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

    }

    var testSize = 0;
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        Logger.log("loading_name","w-mode:${text},:${widthMode},${widthSize},h${heightMode},${heightSize}")
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // testSize is the new text's length, with null counted as 0, so empty or null text skips
        // the resize.
        testSize = text?.length?:0
        super.setText(text, type)
        if(testSize > 0) {
            // Posting defers the resize to the view's message queue until after this setText
            // returns; the width is then set from the paint's measured text width and a new layout
            // is requested.
            post( object : Runnable {
                override fun run() {
                    val textWidth = paint?.measureText(text.toString())
                    Logger.log("loading_name","w-size${text},${textWidth},length:${testSize}")
                        layoutParams?.width=textWidth?.toInt()!!
                    requestLayout()
                    invalidate()
                }
            })
        }
    }
}
